/*
 * Shows history entries in one list where each entry is either a group header or a file row.
 * getView checks mGroupKey. A non-null key produces a freshly inflated title view with the key as
 * its text. A null key produces an item_filelist_listview row whose HistoryViewHolder is built
 * with findViewById and filled by bindItem. editMode decides whether rows show checkboxes, and
 * each checkbox reflects the item's isChooseState. File rows show the type icon and then any
 * thumbnail PublicStaticMethod delivers for the path stored in the icon tag.
 */
package com.lanmeto.recently.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.libcommon.base.PositionAwareAdapter;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.cache.ThumbnailCache;
import com.lanmeto.recently.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryListAdapter extends PositionAwareAdapter {
    private Context context;
    /**
     * Set from the constructor and used by reference; getCount and getView assume it is non-null.
     */
    private List<ANObjectItem> items = null;
    private boolean editMode;

    public HistoryListAdapter(Context context, List<ANObjectItem> items) {
        this.items = items;
        this.context = context;
    }

    public boolean getEditMode() {
        return this.editMode;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null mGroupKey marks a header entry. Headers and files share one position
        // sequence, so getItem and getCount include headers too.
        if (items.get(position).mGroupKey == null) {
            HistoryViewHolder holder;
            // A view without a holder tag is not reused as a row; a recycled view must carry a
            // HistoryViewHolder tag to skip inflation.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(context, R.layout.item_filelist_listview, null);
                holder = new HistoryViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }
            bindItem(holder, position);

            return convertView;
        }else{
            // Header views are inflated on every call and convertView is ignored; the two leading
            // spaces indent the group key.
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.history_fragment_item_title, null);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.history_item_title_tv);
            titleTextView.setText("  "+items.get(position).mGroupKey);
            return convertView;
        }
    }

    static class HistoryViewHolder {
        public ImageView icon;
        public ImageView downloadedIcon;
        public ASTextView nameText;
        public RelativeLayout timeSizeLayout;
        public ASTextView timeText;
        public ASTextView sizeText;
        public ImageView arrowIcon;
        public CheckBox checkBox;

        /**
         * Looks each view up by id with findViewById, so a missing id leaves its field null
         * instead of failing here.
         */
        public HistoryViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            downloadedIcon = (ImageView) view.findViewById(R.id.iv_downloaded);
            nameText = (ASTextView) view.findViewById(R.id.tv_file_name);
            timeSizeLayout = (RelativeLayout) view.findViewById(R.id.rl_time_size);
            timeText = (ASTextView) view.findViewById(R.id.tv_file_time);
            sizeText = (ASTextView) view.findViewById(R.id.tv_file_size);
            arrowIcon = (ImageView) view.findViewById(R.id.iv_right_arrow);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
        }

        public void setCheckBoxVisible(boolean visible) {
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setArrowVisible(boolean visible) {
            arrowIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setEditMode(boolean mode) {
        this.editMode = mode;
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(Long time) {
        if (time == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    @Override
    public void bindItem(Object holder1, int position) {
        final ANObjectItem item = items.get(position);
        final HistoryViewHolder holder = (HistoryViewHolder)holder1;
        holder.nameText.setText(item.docname);

        // Checkbox visibility and checked state are set on every bind, so a recycled row never
        // keeps the previous item's selection.
        holder.setCheckBoxVisible(editMode);
        holder.checkBox.setChecked(item.isChooseState);

        if (item.mIsDirectory) {// 文件夹
            // Folders show the arrow only outside edit mode; file rows never show it.
            holder.setArrowVisible(!editMode);
            holder.timeText.setText("");
            holder.sizeText.setText("");
            holder.timeSizeLayout.setVisibility(View.GONE);
            // A null tag makes any pending thumbnail callback for this recycled icon skip, so a
            // thumbnail cannot replace a folder icon.
            holder.icon.setTag(null);
            holder.icon.setImageResource(R.drawable.directory_normal);
        } else {// 普通文件
            holder.setArrowVisible(false);
            holder.timeSizeLayout.setVisibility(View.VISIBLE);
            // A null mModified leaves the time blank. Otherwise it is divided by 1000 before
            // formatting, e.g. 1700000000000000 becomes 1700000000000.
            Long mModified = item.mModified;
            if (mModified != null) {
                holder.timeText.setText(formatDate(mModified / 1000));
            } else {
                holder.timeText.setText("");
            }
            holder.sizeText.setText(SdcardFileUtil.FormetFileSize(item.size));
            holder.icon.setImageResource(item.getDrawable());

            final String thumbnailPath = ThumbnailCache.getInstance().buildPath(item.docid,item.doctype,item.display,item.otag);
            // The tag holds the thumbnail path this row is waiting for; the success callback
            // applies a bitmap only while the tag still matches.
            holder.icon.setTag(thumbnailPath);
            PublicStaticMethod.getThumbnailBitmap(context, item, thumbnailPath, 50, 150, 150, new PublicStaticMethod.IGetThumbnailBitmapCallBack() {
                @Override
                public void getSuccess(Bitmap bitmap) {

                    try {
                        // A null bitmap is skipped, and exceptions while setting the bitmap are
                        // printed and swallowed.
                        if (thumbnailPath.equals(holder.icon.getTag()) && bitmap!=null) {
                            holder.icon.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On failure the type icon set above stays.
                @Override
                public void getFailure() {
                }
            });
        }
    }

    /**
     * Builds a thumbnail URL for image and video items from the stored domain, token, user id and
     * https setting, and returns null for every other type.
     */
    private String getThumbnailUrl(ANObjectItem item) {
        String fileIconDrawable = "drawable://" + item.getDrawable();
        if (item.getDrawable() == R.drawable.icon_img) {
            return item.getImageUrl(SharedPreference.getDomain(), SharedPreference.getTokenId(),
                    SharedPreference.getUserId(), 150, 150, 50, SharedPreference.getHttps());
        } else if (item.getDrawable() == R.drawable.icon_video) {
            return item.getVideoImageUrl(SharedPreference.getDomain(), SharedPreference.getTokenId(),
                    SharedPreference.getUserId(), SharedPreference.getHttps());
        }
        return null;
    }
}
