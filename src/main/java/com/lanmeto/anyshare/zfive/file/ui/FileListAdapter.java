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

/**
 * Plain list adapter for file rows. It uses the same row layout as ExpandableFileAdapter, but file
 * rows never show the arrow.
 */
public class FileListAdapter extends BaseListAdapter {
    private boolean editMode;
    private List<Five_ANObjectItem> items = null;
    private Context context;

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    public FileListAdapter(Context context, List<Five_ANObjectItem> list) {
        this.context = context;
        this.items = list;
    }

    /**
     * Swaps the reference only. Rows change once the adapter is notified.
     */
    public void setItems(List<Five_ANObjectItem> list) {
        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null instead of throwing for an empty list or an index past the end.
        if (ListUtils2.isEmpty(this.items) || i >= this.items.size()) {
            return null;
        }
        return this.items.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder itemViewHolder;
        // A view without a holder tag is inflated anew instead of being reused.
        if (view == null || view.getTag() == null) {
            view = View.inflate(this.context, R.layout.zfive_item_filelist_listview, null);
            itemViewHolder = new ItemViewHolder(view);
            view.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) view.getTag();
        }
        bindView(itemViewHolder, i);
        return view;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    public void setEditMode(boolean z) {
        this.editMode = z;
    }

    @Override
    public void bindView(Object obj, int i) {
        final Five_ANObjectItem five_ANObjectItem = this.items.get(i);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) obj;
        itemViewHolder.nameText.setText(five_ANObjectItem.docname);
        itemViewHolder.setCheckBoxVisible(this.editMode);
        itemViewHolder.checkBox.setChecked(five_ANObjectItem.isChooseState);
        itemViewHolder.icon.setTag(null);
        if (five_ANObjectItem.mIsDirectory) {
            // 4 (INVISIBLE) hides the badge but keeps its space. 8 (GONE) below removes the time
            // and size row for folders.
            itemViewHolder.downloadedBadge.setVisibility(4);
            itemViewHolder.setRightArrowVisible(!this.editMode);
            itemViewHolder.timeText.setText("");
            itemViewHolder.sizeText.setText("");
            itemViewHolder.timeSizeLayout.setVisibility(8);
            itemViewHolder.icon.setImageResource(R.drawable.directory_normal);
            return;
        }
        itemViewHolder.downloadedBadge.setVisibility(4);
        if (five_ANObjectItem.isCache) {
            itemViewHolder.downloadedBadge.setVisibility(0);
        }
        // File rows always hide the arrow, whether or not edit mode is on.
        itemViewHolder.setRightArrowVisible(false);
        itemViewHolder.timeSizeLayout.setVisibility(0);
        Long l = five_ANObjectItem.mModified;
        if (l != null) {
            // Date expects milliseconds, so the value is divided by 1000, e.g.
            // 1,600,000,000,000,000 becomes 1,600,000,000,000.
            itemViewHolder.timeText.setText(DateUtils.formatDateTime(new Date(l.longValue() / 1000)));
        } else {
            itemViewHolder.timeText.setText("");
        }
        itemViewHolder.sizeText.setText(com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(five_ANObjectItem.size));
        // The type icon stays when no thumbnail loads, and for types other than image and video.
        itemViewHolder.icon.setImageResource(five_ANObjectItem.getDrawable());
        if (five_ANObjectItem.getDrawable() == R.drawable.icon_img) {
            final String imageUrl = five_ANObjectItem.getImageUrl(AppPreferences.getDomain(this.context), AppPreferences.getTokenId(this.context), AppPreferences.getUserId(this.context), 150, 150, 50, AppPreferences.isHttps(this.context));
            // The URL is stored as the tag so that a result arriving after the row was rebound to
            // another item is dropped.
            itemViewHolder.icon.setTag(imageUrl);
            FileImageloader.getImage(imageUrl, new FileImageloader.OnImageLoadingComplete() {
                @Override
                public void onImageLoadingComplete(Bitmap bitmap) {
                    if (imageUrl.equals(itemViewHolder.icon.getTag())) {
                        itemViewHolder.icon.setImageBitmap(bitmap);
                    }
                }
            });
        } else if (five_ANObjectItem.getDrawable() == R.drawable.icon_video) {
            // Video rows use a separate preview URL, guarded by the same tag check.
            final String videoImageUrl = five_ANObjectItem.getVideoImageUrl(AppPreferences.getDomain(this.context), AppPreferences.getTokenId(this.context), AppPreferences.getUserId(this.context), AppPreferences.isHttps(this.context));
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

        public void setCheckBoxVisible(boolean z) {
            this.checkBox.setVisibility(z ? 0 : 8);
        }

        /**
         * Toggles only the arrow image.
         */
        public void setRightArrowVisible(boolean z) {
            this.rightArrow.setVisibility(z ? 0 : 8);
        }
    }
}
