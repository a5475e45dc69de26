/*
 * Shows one group row per file or folder item, plus a child action strip (Five_GroupLayout) whose
 * share, link and download switches depend on the item's doctype, the stored sharing preferences
 * and its size. getGroupView reuses rows through a GroupViewHolder tag and calls bindView.
 * bindView fills in name, checkbox, date, size, cache badge and icon, and for files starts a
 * thumbnail load. The icon's tag holds the thumbnail path, so a late result is applied only while
 * the row still shows that item. editMode, items and useLocalThumbs are plain fields read at bind
 * time, and the FileClient and FileCacheManager are created on the first file bind and then kept.
 */
package com.lanmeto.anyshare.zfive.file.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DateUtils;

import java.util.Date;
import java.util.List;

public class ExpandableFileAdapter extends BaseFileExpandableAdapter {
    private boolean editMode;
    /**
     * Created on the first file bind from the user id, token, domain and port stored at that
     * moment, then reused for every later thumbnail load.
     */
    private FileClient imageLoader;
    /**
     * Receives taps on strip buttons; it is called without a null check.
     */
    public OnChildClickListener onChildClickListener;
    private OnGroupActionListener actionListener;
    private List<Five_ANObjectItem> items = null;
    /**
     * When true, the next child-view bind plays the slide-in animation and clears the flag, so the
     * animation runs once.
     */
    private boolean pendingInit = false;
    /**
     * When true, thumbnails are decoded from the local thumbnail path instead of being loaded
     * through ImageUtils.
     */
    private boolean useLocalThumbs = false;
    private Context context;
    /**
     * Created in bindView when first needed; turns an item into its absolute thumbnail path.
     */
    private FileCacheManager pathResolver;

    /**
     * The list is kept by reference and must be non-null, because getGroupCount calls size on it.
     */
    public ExpandableFileAdapter(Context context, List<Five_ANObjectItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(this.context, R.layout.zfive_item_filelist_listview, null);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Labels the row as folder or file for accessibility services.
        convertView.setContentDescription(this.items.get(groupPosition).mIsDirectory ? "folder" : "file");
        groupViewHolder.rightArrowArea.setEnabled(!this.editMode);
        bindView(groupViewHolder, groupPosition);
        // The handler reads items when the arrow is clicked, not when the row is bound.
        // actionListener must be set before the arrow can be tapped.
        groupViewHolder.rightArrowArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpandableFileAdapter.this.actionListener.onArrowClick(groupPosition, ExpandableFileAdapter.this.items.get(groupPosition));
            }
        });
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // An empty list or an out-of-range position gives null instead of throwing, while
        // getGroupView indexes the list directly.
        if (ListUtils2.isEmpty(this.items) || groupPosition >= this.items.size()) {
            return null;
        }
        return this.items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Builds the action strip for the group at groupPosition, with share and link switches chosen
     * by the item's doctype.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Only a null convertView is replaced; any reused view is cast to Five_GroupLayout.
        if (convertView == null) {
            convertView = new Five_GroupLayout(this.context);
        }
        Five_GroupLayout groupLayout = (Five_GroupLayout) convertView;
        Five_ANObjectItem item = this.items.get(groupPosition);
        String doctype = item.doctype;
        // Separate ifs on one value, so at most one of them matches. A null or unlisted doctype
        // leaves the reused strip's switches as they were.
        if (doctype != null) {
            if ("userdoc".equals(doctype)) {
                // The first argument is the outer-link preference and the second the inner-link
                // one, so a userdoc with only inner links allowed gets (false, true).
                groupLayout.setShareAndLinkEnabled(AppPreferences.isUserOutLink(this.context), AppPreferences.isUserInnerLink(this.context));
            }
            if ("groupdoc".equals(item.doctype)) {
                groupLayout.setShareAndLinkEnabled(AppPreferences.isGroupOutLink(this.context), AppPreferences.isGroupInnerLink(this.context));
            }
            if ("sharedoc".equals(item.doctype) || "customdoc".equals(item.doctype)) {
                groupLayout.setShareAndLinkEnabled(true, true);
            }
        }
        if (this.pendingInit) {
            groupLayout.playSlideInAnimation(this.context);
            this.pendingInit = false;
        }
        // Download is enabled only for an item whose size is exactly -1; any other size, including
        // 0, disables it.
        if (this.items.get(groupPosition).size == -1) {
            groupLayout.setDownloadEnabled(true);
        } else {
            groupLayout.setDownloadEnabled(false);
        }
        // Set again on every bind so it reports groupPosition. onChildClickListener must be set
        // before a tap.
        groupLayout.setClickListener(new Five_GroupLayout.GroupItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ExpandableFileAdapter.this.onChildClickListener.onChildClick(groupPosition, position);
            }
        });
        return convertView;
    }

    /**
     * Same as getGroup, including the null result for a bad position.
     */
    public Object getGroupItem(int groupPosition) {
        return getGroup(groupPosition);
    }

    public int getGroupTotal() {
        return getGroupCount();
    }

    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    public void setOnGroupActionListener(OnGroupActionListener onGroupActionListener) {
        this.actionListener = onGroupActionListener;
    }

    public void setUseLocalThumbs(boolean useLocalThumbs) {
        this.useLocalThumbs = useLocalThumbs;
    }

    /**
     * Replaces the list by reference without notifying; the caller must refresh the list.
     */
    public void setItems(List<Five_ANObjectItem> items) {
        this.items = items;
    }

    /**
     * Only stored. Rows show the new checkbox, arrow and arrow-area state when they are rebound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Binds the item at position into a group row. Background, badge, arrow and icon are set in
     * both branches because the holder may come from a recycled row.
     */
    @Override
    public void bindView(Object holder, int position) {
        final Five_ANObjectItem item = this.items.get(position);
        final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        // Removes CR and LF so the name stays on one line; "a\r\nb" becomes "ab".
        groupViewHolder.nameText.setText(item.docname.replaceAll("(\r\n|\r|\n|\n\r)", ""));
        // Visibility is set first and then read back to pick the animation. A hidden checkbox is
        // parked at -20, so the next show slides it back to 0.
        groupViewHolder.setCheckBoxVisible(this.editMode);
        if (groupViewHolder.checkBox.getVisibility() == 0) {
            animateVisibility(true, groupViewHolder.checkBox);
        } else {
            animateVisibility(false, groupViewHolder.checkBox);
        }
        groupViewHolder.checkBox.setChecked(item.isChooseState);
        // The listener only plays the scale animation; it does not change item.isChooseState.
        groupViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ExpandableFileAdapter.this.playScaleAnimation(groupViewHolder.checkBox);
            }
        });
        // Folder rows get a white background, an invisible badge, no size text and the folder
        // icon.
        if (item.mIsDirectory) {
            groupViewHolder.contentLayout.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            groupViewHolder.downloadedBadge.setVisibility(4);
            groupViewHolder.setArrowVisible(!this.editMode);
            // modified decides whether a date is shown, but the text comes from mModified, so
            // mModified must be non-null whenever modified is nonzero. mModified is divided by
            // 1000 to give the milliseconds Date expects, e.g. 1,600,000,000,000,000 becomes
            // 1,600,000,000,000.
            groupViewHolder.timeText.setText(item.modified == 0 ? "" : DateUtils.formatDateTime(new Date(item.mModified.longValue() / 1000)));
            groupViewHolder.sizeText.setText("");
            groupViewHolder.timeSizeLayout.setVisibility(item.modified == 0 ? 8 : 0);
            groupViewHolder.icon.setImageResource(R.drawable.directory_normal);
            // Clearing the tag makes any thumbnail still loading for a file that used this row
            // fail its tag check, so the folder icon stays.
            groupViewHolder.icon.setTag(null);
            return;
        }
        // Reset first so a reused row that was highlighted goes back to white unless this item
        // also matches.
        groupViewHolder.contentLayout.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        // Highlight the file that the main activity was opened for
        Intent intent = Five_MainActivity.instance.getIntent();
        if (intent != null) {
            String fileDocId = intent.getStringExtra("file_docid");
            // Highlights the row only when the launch intent has extra "tag" equal to 1 and a
            // non-empty "file_docid" equal to this item's docid.
            if (1 == intent.getIntExtra("tag", 0) && fileDocId != null && fileDocId.length() > 0 && fileDocId.equals(item.docid)) {
                groupViewHolder.contentLayout.setBackgroundColor(this.context.getResources().getColor(R.color.GRAY_F0F0F0));
            }
        }
        // 4 is View.INVISIBLE, so the badge keeps its space; it becomes visible (0) only for
        // cached items.
        groupViewHolder.downloadedBadge.setVisibility(4);
        if (item.isCache) {
            groupViewHolder.downloadedBadge.setVisibility(0);
        }
        groupViewHolder.setArrowVisible(!this.editMode);
        groupViewHolder.timeSizeLayout.setVisibility(0);
        Long modified = item.mModified;
        if (modified != null) {
            groupViewHolder.timeText.setText(DateUtils.formatDateTime(new Date(modified.longValue() / 1000)));
        } else {
            groupViewHolder.timeText.setText("");
        }
        groupViewHolder.sizeText.setText(com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(item.size));
        // The type drawable is shown first and stays if no thumbnail arrives.
        groupViewHolder.icon.setImageResource(item.getDrawable());
        // Both helpers are created once, on the first file bind, and shared by all later rows.
        if (this.pathResolver == null) {
            this.pathResolver = new FileCacheManager(this.context);
        }
        if (this.imageLoader == null) {
            this.imageLoader = new FileClient(this.context, AppPreferences.getUserId(this.context), AppPreferences.getTokenId(this.context), AppPreferences.getDomain(this.context), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, this.context));
        }
        final String absoluteThumbnailPath = this.pathResolver.getAbsoluteThumbnailPath(item);
        // The path in the tag marks which item the row currently shows; both the callbacks and the
        // local branch compare against it.
        groupViewHolder.icon.setTag(absoluteThumbnailPath);
        if (!this.useLocalThumbs) {
            // Results may arrive after the row has been reused, so both callbacks act only while
            // the tag still equals this path. A failure restores the type drawable.
            ImageUtils.loadThumbnail(this.context, this.imageLoader, item, absoluteThumbnailPath, 50, 150, 150, new ImageUtils.ThumbnailCallback() {
                @Override
                public void getSuccess(Bitmap bitmap) {
                    try {
                        if (absoluteThumbnailPath.equals(groupViewHolder.icon.getTag()) && bitmap != null) {
                            groupViewHolder.icon.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void getFailure() {
                    if (absoluteThumbnailPath.equals(groupViewHolder.icon.getTag())) {
                        groupViewHolder.icon.setImageResource(item.getDrawable());
                    }
                }
            });
        } else if (absoluteThumbnailPath.equals(groupViewHolder.icon.getTag())) {
            Bitmap thumbnail = BitmapFactory.decodeFile(absoluteThumbnailPath);
            if (thumbnail != null) {
                groupViewHolder.icon.setImageBitmap(ImageUtils.rotateBitmap(thumbnail, ImageUtils.getImageRotation(absoluteThumbnailPath)));
            }
        }
    }

    /**
     * Returns a thumbnail URL for image files, a video preview URL for video files, and null for
     * any other type.
     */
    private String buildThumbnailUrl(Five_ANObjectItem item) {
        String drawableUri = "drawable://" + item.getDrawable();
        if (item.getDrawable() == R.drawable.icon_img) {
            return item.getImageUrl(AppPreferences.getDomain(this.context), AppPreferences.getTokenId(this.context), AppPreferences.getUserId(this.context), 150, 150, 50, AppPreferences.isHttps(this.context));
        }
        if (item.getDrawable() == R.drawable.icon_video) {
            return item.getVideoImageUrl(AppPreferences.getDomain(this.context), AppPreferences.getTokenId(this.context), AppPreferences.getUserId(this.context), AppPreferences.isHttps(this.context));
        }
        return null;
    }

    /**
     * Both axes step through the same keyframes together over 150 ms: from 0.5 up past full size
     * to 1.3, then back down to 1.0.
     */
    private void playScaleAnimation(View view) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    /**
     * Showing makes the view visible and animates translationX from its current value to 0 over
     * 250 ms. Hiding makes it GONE and parks it at -20, so a later show slides it in by 20.
     */
    private void animateVisibility(boolean visible, View view) {
        if (visible) {
            view.setVisibility(0);
            ObjectAnimator.ofFloat(view, "translationX", new float[]{view.getTranslationX(), 0.0f}).setDuration(250).start();
            view.setTranslationX(0.0f);
            return;
        }
        view.setVisibility(8);
        view.setTranslationX(-20.0f);
    }

    /**
     * Gets the group position and the index of the strip item that Five_GroupLayout reports as
     * tapped.
     */
    public interface OnChildClickListener {
        void onChildClick(int groupPosition, int position);
    }

    /**
     * onArrowClick is called from the arrow area set up in getGroupView, with the group position
     * and that group's item.
     */
    public interface OnGroupActionListener {
        void onArrowClick(int position, Five_ANObjectItem item);

        void onItemSelected(int position, Five_ANObjectItem item);
    }

    /**
     * Caches the views of one file or folder row, so bindView can refill a reused row without
     * lookups.
     */
    static class GroupViewHolder {
        public LinearLayout contentLayout;
        public CheckBox checkBox;
        public ImageView downloadedBadge;
        public ImageView icon;
        public Five_ASTextView nameText;
        public ImageView rightArrow;
        public View rightArrowArea;
        public Five_ASTextView sizeText;
        public RelativeLayout timeSizeLayout;
        public Five_ASTextView timeText;

        public GroupViewHolder(View view) {
            this.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            this.icon = (ImageView) view.findViewById(R.id.iv_icon);
            this.downloadedBadge = (ImageView) view.findViewById(R.id.iv_downloaded);
            this.nameText = (Five_ASTextView) view.findViewById(R.id.tv_file_name);
            this.timeSizeLayout = (RelativeLayout) view.findViewById(R.id.rl_time_size);
            this.timeText = (Five_ASTextView) view.findViewById(R.id.tv_file_time);
            this.sizeText = (Five_ASTextView) view.findViewById(R.id.tv_file_size);
            this.rightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
            this.checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            this.rightArrowArea = view.findViewById(R.id.fl_right_arrow);
        }

        public void setCheckBoxVisible(boolean visible) {
            this.checkBox.setVisibility(visible ? 0 : 8);
        }

        /**
         * Hiding makes the arrow GONE but leaves the area INVISIBLE and disabled, so it keeps its
         * space and ignores taps. Showing makes both visible and enables the area.
         */
        public void setArrowVisible(boolean visible) {
            int areaVisibility = 0;
            this.rightArrow.setVisibility(visible ? 0 : 8);
            View view = this.rightArrowArea;
            if (!visible) {
                areaVisibility = 4;
            }
            view.setVisibility(areaVisibility);
            this.rightArrowArea.setEnabled(visible);
        }
    }
}
