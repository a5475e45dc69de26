/*
 * Binds a list of document items to grid cells that show a name, a selection checkbox, a cached
 * marker and an icon or thumbnail. getView inflates a cell, or reuses one that carries a
 * ViewHolder tag, and hands it to bindView. Directories get fixed icons, picked by doctype when
 * the parent path is "root". Files first show their type drawable, then a thumbnail loaded through
 * ImageUtils, or decoded straight from the local thumbnail path when skipThumbnails is set. The
 * icon's tag holds that path, so late callbacks can tell whether the cell has since been rebound
 * to another item.
 */
package com.lanmeto.anyshare.zfive.file.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.base.BaseListAdapter;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

public class FileGridAdapter extends BaseListAdapter {
    /**
     * When true, nothing is requested through imageLoader; the thumbnail is only decoded from the
     * local path, and if that file cannot be decoded the type drawable stays.
     */
    private boolean skipThumbnails = false;

    private Context context;
    private ArrayList<Five_ANObjectItem> items;

    private boolean selectMode;
    private FileCacheManager pathResolver;
    /**
     * Created on the first file bind from the stored user id, token, domain and the "efast" port
     * value (default TransportConfig.DEFAULT_SECURE_PORT), then reused, so values stored later are
     * not picked up by this adapter.
     */
    private FileClient imageLoader;

    /**
     * Replaces only the list reference; getCount and bindView read the new list on their next
     * call.
     */
    public void setItems(ArrayList<Five_ANObjectItem> items) {
        this.items = items;
    }

    public void setSkipThumbnails(boolean skipThumbnails) {
        this.skipThumbnails = skipThumbnails;
    }

    public FileGridAdapter(Context context, ArrayList<Five_ANObjectItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a tag is treated as not reusable, and a fresh cell is inflated
        // instead.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.zfive_item_filelist_gridview, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public void bindView(Object object, final int position) {
        final ViewHolder holder = (ViewHolder) object;
        final Five_ANObjectItem item = items.get(position);
        String name = item.docname;
        // Strips line breaks so the name stays on one line; for example "a\r\nb" becomes "ab".
        name = name.replaceAll("(\r\n|\r|\n|\n\r)", "");
        holder.nameView.setText(name);

        holder.setCheckVisible(selectMode);
        holder.checkBox.setChecked(item.isChooseState);
        // The cached marker is hidden in select mode, where the checkbox is shown instead.
        holder.downloadedIcon.setVisibility(item.isCache && !selectMode ? View.VISIBLE : View.GONE);

        // Resets to white first because a recycled cell may still carry the highlight of the item
        // it showed before.
        holder.contentView.setBackgroundColor(context.getResources().getColor(R.color.white));
        // The cell is highlighted only when the main activity's intent has tag 1 and a non-empty
        // file_docid equal to this item's docid; Five_MainActivity.instance is dereferenced
        // directly.
        Intent intent = Five_MainActivity.instance.getIntent();
        if (intent != null) {
            String docid = intent.getStringExtra("file_docid");
            int tag = intent.getIntExtra("tag", 0);
            if (1 == tag && null != docid && docid.length() > 0 && docid.equals(item.docid))
                holder.contentView.setBackgroundResource(R.drawable.dialog_btn_blue_selector);
        }

        if (item.mIsDirectory) {
            // Clearing the tag makes any pending thumbnail callback from this cell's previous file
            // fail its path check, so it cannot overwrite the folder icon.
            holder.icon.setTag(null);
            holder.icon.setPadding((int) ResourceUtil.getDimension(R.dimen.dimen_10, context), (int) ResourceUtil.getDimension(R.dimen.dimen_25, context), (int) ResourceUtil.getDimension(R.dimen.dimen_10, context), (int) ResourceUtil.getDimension(R.dimen.dimen_25, context));

            if ("root".equals(item.mParentPath)) {
                switch (item.doctype) {
                    case "userdoc":
                    case "sharedoc":
                        holder.icon.setImageResource(R.drawable.icon_grwd);
                        break;

                    case "groupdoc":
                        holder.icon.setImageResource(R.drawable.icon_qzwd);
                        break;

                    case "customdoc":
                        holder.icon.setImageResource(R.drawable.icon_wdk);
                        break;

                    default:
                        break;
                }
            } else {
                holder.icon.setImageResource(R.drawable.directory_normal);
            }
        } else {
            // Files drop the folder padding and show the type drawable as a placeholder until a
            // thumbnail replaces it.
            holder.icon.setPadding(0, 0, 0, 0);
            holder.icon.setImageResource(item.getDrawable());

            if (pathResolver == null) {
                pathResolver = new FileCacheManager(context);
            }

            if (imageLoader == null) {
                imageLoader = new FileClient(
                        context,
                        AppPreferences.getUserId(context),
                        AppPreferences.getTokenId(context),
                        AppPreferences.getDomain(context),
                        AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
            }

            final String path = pathResolver.getAbsoluteThumbnailPath(item);
            // The path tag identifies which item currently owns the cell; both callbacks compare
            // against it.
            holder.icon.setTag(path);
            if (!skipThumbnails) {
                ImageUtils.loadThumbnail(context, imageLoader, item, path, 50, 150, 150, new ImageUtils.ThumbnailCallback() {
                    @Override
                    public void getSuccess(Bitmap bitmap) {
                        try {
                            // If the cell was rebound while loading, the tag now differs and the
                            // bitmap is discarded.
                            if (path.equals(holder.icon.getTag())) {
                                if (null != bitmap)
                                    holder.icon.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void getFailure() {
                        // On failure the type drawable is restored, but only if the cell still
                        // belongs to this item.
                        if (path.equals(holder.icon.getTag()))
                            holder.icon.setImageResource(item.getDrawable());
                    }
                });
            } else {
                if (path.equals(holder.icon.getTag())) {
                    // Decodes synchronously during binding, as getView runs on the UI thread.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap != null) {
                        // Applies the rotation that ImageUtils reports for the file so the
                        // thumbnail appears upright.
                        int degree = ImageUtils.getImageRotation(path);
                        Bitmap rotateBitmap = ImageUtils.rotateBitmap(bitmap, degree);
                        holder.icon.setImageBitmap(rotateBitmap);
                    }
                }
            }
        }
    }

    /**
     * 设置控件尺寸(矩形)
     */
    private void setViewSize(ImageView view, int w, int h) {
        // w and h are dimension resource ids converted to pixels; the view must already have
        // layout params, because they are changed in place rather than created.
        int width = (int) ResourceUtil.getDimension(w, context);
        int height = (int) ResourceUtil.getDimension(h, context);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Holds the child views found once per inflated cell, so bindView does no view lookups on each
     * bind.
     */
    static class ViewHolder {
        public ImageView icon;
        public CheckBox checkBox;
        public Five_ASTextView nameView;
        public ImageView downloadedIcon;
        public View contentView;

        public ViewHolder(View convertView) {
            this.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            this.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            this.nameView = (Five_ASTextView) convertView.findViewById(R.id.tv_name);
            this.downloadedIcon = (ImageView) convertView.findViewById(R.id.iv_downloaded);
            this.contentView = convertView.findViewById(R.id.ll_content);
        }

        public void setCheckVisible(boolean show) {
            this.checkBox.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

}
