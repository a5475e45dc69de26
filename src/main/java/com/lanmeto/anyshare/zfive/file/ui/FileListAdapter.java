/*
 * Fills a flat list with one row per file or folder item, using the same row layout as the
 * expandable file list. getView reuses rows through an ItemViewHolder tag and calls bindView,
 * which sets name, checkbox, date, size, cache badge and icon. For image and video files it asks
 * FileImageloader for a remote preview and tags the icon with the URL. A late result is therefore
 * applied only while the row still shows that item. items and editMode are plain fields read at
 * bind time, and changing them does not refresh the list.
 */
package com.lanmeto.anyshare.zfive.file.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.libcommon.utils.FileImageloader;
import com.lanmeto.libcommon.zfive.base.BaseListAdapter;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DateUtils;

import java.util.Date;
import java.util.List;

public class FileListAdapter extends BaseListAdapter {
    private boolean editMode;
    private List<Five_ANObjectItem> items = null;
    private Context context;

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * items is kept by reference and must be non-null, because getCount calls size on it.
     */
    public FileListAdapter(Context context, List<Five_ANObjectItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<Five_ANObjectItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list or an out-of-range position gives null, while bindView indexes the list
        // directly.
        if (ListUtils2.isEmpty(this.items) || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        // Inflates only when there is no reused view that carries a holder; otherwise the cached
        // holder is rebound.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(this.context, R.layout.zfive_item_filelist_listview, null);
            itemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        bindView(itemViewHolder, position);
        return convertView;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Only stored. Rows show checkboxes and folder arrows for the new mode when they are rebound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void bindView(Object holder, int position) {
        final Five_ANObjectItem item = this.items.get(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.nameText.setText(item.docname);
        itemViewHolder.setCheckBoxVisible(this.editMode);
        itemViewHolder.checkBox.setChecked(item.isChooseState);
        // Clearing the tag first makes any preview still loading for this row's previous item fail
        // its URL check.
        itemViewHolder.icon.setTag(null);
        // Folder rows get no badge, no time or size (the layout is GONE) and the folder icon. The
        // arrow shows only outside edit mode.
        if (item.mIsDirectory) {
            itemViewHolder.downloadedBadge.setVisibility(4);
            itemViewHolder.setRightArrowVisible(!this.editMode);
            itemViewHolder.timeText.setText("");
            itemViewHolder.sizeText.setText("");
            itemViewHolder.timeSizeLayout.setVisibility(8);
            itemViewHolder.icon.setImageResource(R.drawable.directory_normal);
            return;
        }
        // 4 is View.INVISIBLE, so the badge keeps its space; it becomes visible (0) only for
        // cached items.
        itemViewHolder.downloadedBadge.setVisibility(4);
        if (item.isCache) {
            itemViewHolder.downloadedBadge.setVisibility(0);
        }
        // File rows never show the arrow.
        itemViewHolder.setRightArrowVisible(false);
        itemViewHolder.timeSizeLayout.setVisibility(0);
        Long modified = item.mModified;
        if (modified != null) {
            // mModified is divided by 1000 to give the millisecond time that Date expects.
            itemViewHolder.timeText.setText(DateUtils.formatDateTime(new Date(modified.longValue() / 1000)));
        } else {
            itemViewHolder.timeText.setText("");
        }
        itemViewHolder.sizeText.setText(com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(item.size));
        // The type drawable shows first. It stays for types other than image and video, and
        // otherwise until a preview arrives.
        itemViewHolder.icon.setImageResource(item.getDrawable());
        if (item.getDrawable() == R.drawable.icon_img) {
            // The preview URL is built from the stored domain, token and user id at bind time.
            final String imageUrl = item.getImageUrl(AppPreferences.getDomain(this.context), AppPreferences.getTokenId(this.context), AppPreferences.getUserId(this.context), 150, 150, 50, AppPreferences.isHttps(this.context));
            itemViewHolder.icon.setTag(imageUrl);
            FileImageloader.getImage(imageUrl, new FileImageloader.OnImageLoadingComplete() {
                @Override
                public void onImageLoadingComplete(Bitmap bitmap) {
                    // Applies the bitmap only while the tag still equals this URL, so a reused row
                    // does not get another item's preview.
                    if (imageUrl.equals(itemViewHolder.icon.getTag())) {
                        itemViewHolder.icon.setImageBitmap(bitmap);
                    }
                }
            });
        } else if (item.getDrawable() == R.drawable.icon_video) {
            final String videoImageUrl = item.getVideoImageUrl(AppPreferences.getDomain(this.context), AppPreferences.getTokenId(this.context), AppPreferences.getUserId(this.context), AppPreferences.isHttps(this.context));
            itemViewHolder.icon.setTag(videoImageUrl);
            FileImageloader.getImage(videoImageUrl, new FileImageloader.OnImageLoadingComplete() {
                @Override
                public void onImageLoadingComplete(Bitmap bitmap) {
                    if (videoImageUrl.equals(itemViewHolder.icon.getTag())) {
                        itemViewHolder.icon.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Caches the views of one list row; unlike the expandable adapter's holder, it has no separate
     * arrow area.
     */
    static class ItemViewHolder {
        public CheckBox checkBox;
        public ImageView downloadedBadge;
        public ImageView icon;
        public Five_ASTextView nameText;
        public ImageView rightArrow;
        public Five_ASTextView sizeText;
        public RelativeLayout timeSizeLayout;
        public Five_ASTextView timeText;

        public ItemViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.iv_icon);
            this.downloadedBadge = (ImageView) view.findViewById(R.id.iv_downloaded);
            this.nameText = (Five_ASTextView) view.findViewById(R.id.tv_file_name);
            this.timeSizeLayout = (RelativeLayout) view.findViewById(R.id.rl_time_size);
            this.timeText = (Five_ASTextView) view.findViewById(R.id.tv_file_time);
            this.sizeText = (Five_ASTextView) view.findViewById(R.id.tv_file_size);
            this.rightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
            this.checkBox = (CheckBox) view.findViewById(R.id.cb_select);
        }

        public void setCheckBoxVisible(boolean visible) {
            this.checkBox.setVisibility(visible ? 0 : 8);
        }

        /**
         * Toggles only the arrow image, between VISIBLE and GONE.
         */
        public void setRightArrowVisible(boolean visible) {
            this.rightArrow.setVisibility(visible ? 0 : 8);
        }
    }
}
