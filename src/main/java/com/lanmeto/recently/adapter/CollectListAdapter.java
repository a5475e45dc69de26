/*
 * Feeds a list of ANObjectItem entries into item_filelist_listview rows, with one ViewHolder per
 * row view. getView either inflates a row and tags it with a new holder or reuses the holder from
 * a recycled row, hooks the arrow area to the registered listener and then calls bindItem.
 * bindItem fills the name, collected mark, time, size and icon. For files it shows the type icon
 * first and then swaps in a thumbnail, requested through PublicStaticMethod outside edit mode or
 * decoded straight from the cached file in edit mode. The item list and editMode are read on every
 * bind, so setItems and setEditMode show only when rows are bound again.
 */
package com.lanmeto.recently.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.libcommon.base.PositionAwareAdapter;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.cache.ThumbnailCache;
import com.lanmeto.recently.R;

import java.util.ArrayList;
import java.util.Date;

public class CollectListAdapter extends PositionAwareAdapter {

    private Context context;
    /**
     * Starts empty so getCount returns 0 before setItems. setItems replaces the reference, so the
     * caller's list is the one read afterwards.
     */
    private ArrayList<ANObjectItem> items = new ArrayList<ANObjectItem>();
    /**
     * When true, bindItem decodes the cached thumbnail file synchronously instead of requesting it
     * through PublicStaticMethod.
     */
    private boolean editMode = false;

    private OnArrowClickListener arrowClickListener;

    public CollectListAdapter(Context context) {
        this.context = context;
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
        // Ids are just positions, so an id does not keep pointing at the same item once the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view without a holder tag is not reused, so every reused row carries a
        // ViewHolder for the cast below.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_filelist_listview, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // A new listener is set on each bind because a recycled row may now show a different
        // position. The listener reads items when clicked, so it sees the list as it is then.
        holder.fl_right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrowClickListener.onArrowClick(position,items.get(position));
            }
        });
        bindItem(holder,position);
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tv_file_name)
        public ASTextView tv_file_name;// 文件名称
        @BindView(R.id.tv_file_time)
        public ASTextView tv_file_time;// 文件时间
        @BindView(R.id.tv_file_size)
        public ASTextView tv_file_size;// 文件大小
        @BindView(R.id.iv_icon)
        public ImageView iv_icon;// 文件图标
        @BindView(R.id.iv_file_collect)
        public ImageView iv_file_collect;// 文件是否收藏

        @BindView(R.id.ll_content)
        public View ll_content;
        @BindView(R.id.rl_time_size)
        public View rl_time_size;// 文件大小和时间
        @BindView(R.id.fl_right_arrow)
        public View fl_right_arrow;// 文件箭头

        @BindView(R.id.iv_downloaded)
        public ImageView iv_downloaded;// 角标下载

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setEditMode(boolean mode) {
        this.editMode = mode;
    }

    public interface OnArrowClickListener {
        void onArrowClick(int position, ANObjectItem item);
    }

    public void setOnArrowClickListener(OnArrowClickListener onArrowClickListener) {
        this.arrowClickListener = onArrowClickListener;
    }

    public void setItems(ArrayList<ANObjectItem> items) {
        this.items = items;
    }

    public ArrayList<ANObjectItem> getItems() {
        return items;
    }

    @Override
    public void bindItem(Object holder1, int position) {
        final ANObjectItem item = items.get(position);
        final ViewHolder holder = (ViewHolder)holder1;
        // Strips line breaks so the name stays on one line; a name with a line break between a and
        // b is shown as ab.
        holder.tv_file_name.setText(item.docname.replaceAll("(\r\n|\r|\n|\n\r)", ""));
        holder.iv_file_collect.setVisibility(item.collected ? View.VISIBLE : View.GONE);

        if (item.mIsDirectory) {// 文件夹
            holder.ll_content.setBackgroundColor(ValuesUtil.getColor(R.color.white));
            // The time is shown only when modified is nonzero. The Date gets mModified divided by
            // 1000, so 1700000000000000 becomes 1700000000000, which Date reads as milliseconds.
            holder.tv_file_time.setText(item.modified == 0 ? "" : TimeUtil.getStandardTime(new Date(item.mModified / 1000)));
            holder.tv_file_size.setText("");
            holder.rl_time_size.setVisibility(item.modified == 0 ? View.GONE : View.VISIBLE);
            // Clearing the tag makes any thumbnail callback still pending for this recycled icon
            // fail its tag check, so a file thumbnail cannot land on a folder row.
            holder.iv_icon.setTag(null);
            holder.iv_icon.setImageResource(R.drawable.directory_normal);
            holder.iv_icon.setTag(null);
        } else {// 普通文件
            holder.ll_content.setBackgroundColor(ValuesUtil.getColor(R.color.white));
            holder.rl_time_size.setVisibility(View.VISIBLE);
            holder.tv_file_time.setText(item.modified == 0 ? "" : TimeUtil.getStandardTime(new Date(item.mModified / 1000)));
            holder.tv_file_size.setText(SdcardFileUtil.FormetFileSize(item.size));
            // The type icon is a placeholder shown until a thumbnail replaces it.
            holder.iv_icon.setImageResource(item.getDrawable());

            final String thumbnailPath = ThumbnailCache.getInstance().buildPath(item.docid,item.doctype,item.display,item.otag);
            // The tag records which thumbnail this icon is waiting for. A later bind of the
            // recycled row overwrites it, and each callback compares against it before touching
            // the image.
            holder.iv_icon.setTag(thumbnailPath);
            if (!editMode) {
                // Both callbacks check the tag first, so a result for an item this row no longer
                // shows is dropped.
                PublicStaticMethod.getThumbnailBitmap(context, item, thumbnailPath, 50, 150, 150, new PublicStaticMethod.IGetThumbnailBitmapCallBack() {
                    @Override
                    public void getSuccess(Bitmap bitmap) {
                        try {
                            // A null bitmap is ignored and the placeholder stays; exceptions while
                            // setting the bitmap are printed and swallowed.
                            if (thumbnailPath.equals(holder.iv_icon.getTag()) && bitmap!=null) {
                                holder.iv_icon.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void getFailure() {
                        // 加载失败，显示原本的缩略图
                        if (thumbnailPath.equals(holder.iv_icon.getTag())) {
                            // Puts the type icon back for the same item, but only if the row still
                            // shows it.
                            holder.iv_icon.setImageResource(item.getDrawable());
                        }
                    }
                });
            } else {
                // 编辑模式时重新加载图片
                if (thumbnailPath.equals(holder.iv_icon.getTag())) {
                    // Reads the cached thumbnail straight from disk; a missing or undecodable file
                    // yields null, and the placeholder stays.
                    Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
                    if (bitmap != null) {
                        // Turns the bitmap by the angle PublicStaticMethod reads from the same
                        // file before it is shown.
                        bitmap = PublicStaticMethod.rotateToDegrees(bitmap, PublicStaticMethod.readPictureDegree(thumbnailPath));
                        holder.iv_icon.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }
}
