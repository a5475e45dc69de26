/*
 * Presents a flat list of ANObjectItem entries as an expandable list in which every entry is a
 * childless group row, built from item_filelist_listview with a FileViewHolder stored in the row's
 * tag. getGroupView inflates or reuses a row and then calls bindViewHolder, which fills in the
 * name, time, size, icon, checkbox and highlight. bindViewHolder is also what the base class's
 * bindVisibleItem calls to refresh one row in place. Thumbnails and the favorite flag arrive
 * asynchronously, and each is applied only if the row's view tag still names the item it was
 * requested for. The selectMode and thumbnailsDisabled flags are read at bind time, so a change
 * shows only when a row is next bound.
 */
package com.lanmeto.anyshare.file.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.global.requestbean.FileCollectCheckBean;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.cache.ThumbnailCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListAdapter extends TaggedExpandableAdapter {
    /**
     * Adapter-owned list: the constructor and setItems copy the caller's elements into it, so
     * later edits to the caller's list don't reach the rows until setItems runs again.
     */
    private List<ANObjectItem> items;
    private Context context;
    private boolean thumbnailsDisabled;
    private boolean selectMode;
    /**
     * Receives taps on a row's arrow area; it is used without a null check, so setListener must
     * run before any row can be tapped.
     */
    private FileActionListener listener;
    /**
     * Docid of the file row to paint with the gray background; null or empty turns highlighting
     * off, and folder rows never get it.
     */
    private String highlightDocId;

    public FileListAdapter(Context context,
                           List<ANObjectItem> items, String highlightDocId) {
        super();

        this.items = new ArrayList<ANObjectItem>();
        this.thumbnailsDisabled = false;
        this.context = context;
        this.items.addAll(items);
        this.highlightDocId = highlightDocId;
    }

    /**
     * Every item is a group with no children, so the child methods return the position, false,
     * null, the convertView unchanged and zero.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public View getChildView(int taggedGroupId, final int taggedItemId,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    /**
     * Returns null for an empty or null list or an index past the end, e.g. index 3 of a 3-item
     * list.
     */
    @Override
    public Object getGroup(int taggedItemId) {
        if (!CommonUtils.isNullOrEmpty(items)) {
            return taggedItemId < items.size() ? items.get(taggedItemId) : null;
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public View getGroupView(final int taggedItemId, boolean isExpanded, View convertView,
                             final ViewGroup parent) {
        FileViewHolder holder;
        // A recycled view is reused only when its tag carries a holder; otherwise a new row is
        // inflated and tagged, and bindTaggedView relies on that same tag to find the holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_filelist_listview, null);
            holder = new FileViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        // Gives accessibility services a folder/file distinction for the row.
        convertView.setContentDescription(items.get(taggedItemId).mIsDirectory? "folder" : "file");
        // The arrow area stays disabled while selection mode is on; setArrowVisible in
        // bindViewHolder also hides it then.
        holder.arrowLayout.setEnabled(!selectMode);

        bindViewHolder( holder, taggedItemId);
        // A new listener is attached on every bind so the captured taggedItemId matches the row's
        // current position; the tap is reported through onItemClick, with the item looked up again
        // at tap time.
        holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(taggedItemId, items.get(taggedItemId));
            }
        });

        return convertView;
    }

    /**
     * Refreshes all visible state of one row from items[position]; because views are recycled,
     * each branch resets what a previous item may have left behind, such as the background,
     * download marker and icon.
     */
    @Override
    public void bindViewHolder(Object holder, int position) {
        final ANObjectItem item = items.get(position);
        final FileViewHolder viewHolder = (FileViewHolder)holder;
        // Strips CR/LF sequences so multi-line names stay on one line, e.g. "a" and "b" separated
        // by a line break show as "ab".
        viewHolder.nameView.setText(item.docname.replaceAll("(\r\n|\r|\n|\n\r)",""));
        viewHolder.setCheckVisible(selectMode);
        // setCheckVisible has just made the checkbox visible or gone, so this only picks the
        // matching slide-in or the reset of its offset.
        if (viewHolder.checkBox.getVisibility() == View.VISIBLE) {
            setViewVisible(true, viewHolder.checkBox);
        } else {
            setViewVisible(false, viewHolder.checkBox);
        }
        // Checked state is kept in item.isChooseState, so it survives recycling; each checked
        // change plays the pulse animation.
        viewHolder.checkBox.setChecked(item.isChooseState);
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pulseView(viewHolder.checkBox);
            }
        });

        if (item.mIsDirectory) {
            viewHolder.contentLayout.setBackgroundColor(ValuesUtil.getColor(R.color.white));
            viewHolder.downloadedIcon.setVisibility(View.INVISIBLE);
            viewHolder.setArrowVisible(!selectMode);

            // mModified is divided by 1000 before going into Date, which takes milliseconds, so it
            // is held in units a thousand times finer, e.g. 1,500,000,000,000,000 becomes
            // 1,500,000,000,000 ms; a zero modified value shows no time and hides the time/size
            // block.
            String time = item.modified == 0 ? "" :
                    TimeUtil.getStandardTime(new Date(item.mModified/1000));
            viewHolder.timeView.setText(time);

            // Folders show no size.
            viewHolder.sizeView.setText("");
            viewHolder.timeSizeLayout.setVisibility(item.modified == 0 ? View.GONE : View.VISIBLE);

            viewHolder.iconView.setImageResource(R.drawable.directory_normal);
            // Clearing the tag makes any pending thumbnail callback from a file previously bound
            // to this view drop its result, since those callbacks compare the tag with their own
            // path.
            viewHolder.iconView.setTag(null);

        } else {
            viewHolder.contentLayout.setBackgroundColor(ValuesUtil.getColor(R.color.white));
            // The background is first reset to white so that a recycled highlighted row doesn't
            // carry its gray over to another file.
            if (highlightDocId != null && highlightDocId.length() > 0) {
                if (highlightDocId.equals(item.docid)) {
                    viewHolder.contentLayout.setBackgroundColor(ValuesUtil.getColor(R.color.GRAY_F0F0F0));
                }
            }

            // The download marker is reset, then shown only for items with isCache set.
            viewHolder.downloadedIcon.setVisibility(View.INVISIBLE);
            if(item.isCache){
                viewHolder.downloadedIcon.setVisibility(View.VISIBLE);
            }
            viewHolder.setArrowVisible(!selectMode);
            viewHolder.timeSizeLayout.setVisibility(View.VISIBLE);

            Long time = item.mModified;
            if(time != null){
                viewHolder.timeView.setText(TimeUtil.getStandardTime(new Date(time / 1000)));
            }
            // Size text comes from SdcardFileUtil.FormetFileSize applied to the raw item.size.
            viewHolder.sizeView.setText(SdcardFileUtil.FormetFileSize(item.size));

            // The type icon is set first as a placeholder until a thumbnail arrives, and is
            // restored if the load fails.
            viewHolder.iconView.setImageResource(item.getDrawable());

            // The cache path built from docid, doctype, display and otag doubles as the view tag
            // that identifies which file this row currently shows.
            final String path = ThumbnailCache.getInstance()
                    .buildPath(item.docid, item.doctype, item.display, item.otag);
            viewHolder.iconView.setTag(path);
            if (!thumbnailsDisabled) {
                // Asynchronous load; either callback can arrive after the row has been recycled
                // for another item.
                PublicStaticMethod.getThumbnailBitmap(this.context, item, path, 50, 150, 150, new PublicStaticMethod.IGetThumbnailBitmapCallBack() {
                    @Override
                    public void getSuccess(Bitmap result) {
                        try {
                            // The bitmap is applied only if the row still shows this path and the
                            // load produced one; otherwise the result is dropped.
                            if (path.equals(viewHolder.iconView.getTag()) && result != null) {
                                viewHolder.iconView.setImageBitmap(result);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void getFailure() {
                        // On failure the placeholder is restored only if the row hasn't moved on
                        // to another file.
                        if (path.equals(viewHolder.iconView.getTag())) {
                            viewHolder.iconView.setImageResource(item.getDrawable());
                        }
                    }
                });
            } else {
                // With thumbnails off, nothing is fetched: an already cached file at the path is
                // decoded on this thread, rotated by the degree readPictureDegree returns for it,
                // and shown; if no file decodes, the placeholder stays.
                if (path.equals(viewHolder.iconView.getTag())) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap != null) {
                        int degree = PublicStaticMethod.readPictureDegree(path);
                        bitmap = PublicStaticMethod.rotateToDegrees(bitmap, degree);
                        viewHolder.iconView.setImageBitmap(bitmap);
                    }
                }
            }
        }
        // Tagging the favorite icon with the docid lets the asynchronous reply check that it still
        // belongs to this row; the icon starts hidden on every bind.
        viewHolder.collectIcon.setTag(item.docid);
        viewHolder.collectIcon.setVisibility(View.GONE);
        // When thumbnails are disabled, no favorite lookup is made and the icon stays hidden.
        if (!thumbnailsDisabled) {
            // The server is asked until a reply arrives: the callback sets checkedHasReplied even
            // when a failed lookup reported false, and later binds reuse item.collected. Each bind
            // made before the first reply sends another request.
            if (!item.checkedHasReplied) {
                // 调用后台查询收藏标识
                fetchCollectState(item.docid, favorited -> {
                    item.checkedHasReplied = true;
                    item.collected = favorited;
                    // The item fields are updated regardless, but the icon changes only if this
                    // view is still tagged with the same docid.
                    if (viewHolder.collectIcon.getTag().equals(item.docid)) {
                        viewHolder.collectIcon.setVisibility(favorited ? View.VISIBLE : View.GONE);
                    }
                });
            } else if (viewHolder.collectIcon.getTag().equals(item.docid)) {
                viewHolder.collectIcon.setVisibility(item.collected ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sends a one-element docid list to the port from SharedPreference.getEfast() and reports the
     * first result's favorited flag. Parse errors and ERROR status both report false, and any
     * other status makes no callback.
     */
    private void fetchCollectState(String docid, CollectCallback callback) {
        //查询是否收藏
        ArrayList<String> docidList = new ArrayList<>();
        docidList.add(docid);
        FileCollectCheckBean fileCollectCheckBean = new FileCollectCheckBean(docidList);
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast())
                .build()
                .postObject(fileCollectCheckBean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            try {
                                JSONArray jsonArray = new JSONArray(resource.data);
                                // Only element 0 is read, matching the single docid sent; an empty
                                // array throws JSONException and reports false.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                boolean favorited = jsonObject.getBoolean("favorited");
                                callback.onCollectResult(favorited);
                            } catch (JSONException e) {
                                callback.onCollectResult(false);
                            }
                        } else if (resource.status == Resource.Status.ERROR) {
                            callback.onCollectResult(false);
                        }
                    }
                });
    }

    /**
     * Callback for fetchCollectState; hasCollected is false both for a file that isn't favorited
     * and for a failed lookup.
     */
    interface CollectCallback {
        void onCollectResult(boolean hasCollected);
    }

    private String getThumbnailUrl(ANObjectItem item) {
        String thumbnailUrl = "drawable://" + item.getDrawable();
        if (item.getDrawable() == R.drawable.icon_img) {
            thumbnailUrl = item.getImageUrl(SharedPreference.getDomain(),
                    SharedPreference.getTokenId(), SharedPreference.getUserId(),
                    150, 150, 50, SharedPreference.getHttps());
        } else if (item.getDrawable() == R.drawable.icon_video) {
            thumbnailUrl = item.getVideoImageUrl(SharedPreference.getDomain(),
                    SharedPreference.getTokenId(), SharedPreference.getUserId(), SharedPreference.getHttps());
        } else {
            thumbnailUrl = null;
        }
        return thumbnailUrl;
    }

    /**
     * Also switches off the favorite lookups in bindViewHolder; takes effect on the next bind.
     */
    public void setThumbnailsDisabled(boolean disabled) {
        thumbnailsDisabled = disabled;
    }

    /**
     * ListView-style aliases over the group methods.
     */
    public Object getItem(int position) {
        return getGroup(position);
    }

    public boolean getSelectMode() {
        return this.selectMode;
    }

    public int getCount() {
        return getGroupCount();
    }


    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the contents with a copy of items; the list isn't notified here, so the caller must
     * call notifyDataSetChanged.
     */
    public void setItems(List<ANObjectItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Read at bind time for checkbox visibility, arrow visibility and arrow enable state, so rows
     * change only when rebound.
     */
    public void setSelectMode(boolean enabled) {
        this.selectMode = enabled;
    }

    /**
     * Entering animates translationX from its current value to 0 over 250 ms; leaving hides the
     * view and parks it at -20 px, so the next entry slides it in from -20 to 0.
     */
    private void setViewVisible(boolean isEnter, View view) {
        if(isEnter){
            view.setVisibility(View.VISIBLE);
            float animaFrom = view.getTranslationX();
            float animaTo = 0;
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",animaFrom,animaTo);
            animator.setDuration(250);
            animator.start();
           view.setTranslationX(animaTo);
        }else{
            view.setVisibility(View.GONE);
            view.setTranslationX(-20.0f);
        }
    }

    /**
     * Scales the view on both axes through 14 keyframes, rising from 0.5 past 1.0 to 1.3 and
     * settling back at 1.0, all within 150 ms.
     */
    private void pulseView(View view) {
        float mScaleStart = 0.5f;
        float mScaleEnd = 1.0f;
        float mScaleOver = 1.3f;
        float[] scaleStage = new float[]{mScaleStart, 0.6f, 0.7f, 0.8f, 0.9f, mScaleEnd, 1.1f, 1.2f, mScaleOver, 1.25f, 1.2f, 1.15f, 1.1f, mScaleEnd};
        AnimatorSet set = new AnimatorSet();
        ValueAnimator xAnima = ObjectAnimator.ofFloat(view, "scaleX", scaleStage);
        ValueAnimator yAnima = ObjectAnimator.ofFloat(view, "scaleY", scaleStage);
        set.playTogether(xAnima, yAnima);
        set.setDuration(150);
        set.start();
    }

    /**
     * Caches the views of one item_filelist_listview row so binding skips repeated findViewById
     * calls.
     */
    static class FileViewHolder {
        public LinearLayout contentLayout;
        public ImageView iconView;
        public ImageView downloadedIcon;
        public ASTextView nameView;
        public RelativeLayout timeSizeLayout;
        public ASTextView timeView;
        public ASTextView sizeView;
        public ImageView arrowIcon;
        public CheckBox checkBox;
        public View arrowLayout;
        public ImageView collectIcon;

        public FileViewHolder(View view) {
            contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            downloadedIcon = (ImageView) view.findViewById(R.id.iv_downloaded);
            nameView = (ASTextView) view.findViewById(R.id.tv_file_name);
            timeSizeLayout = (RelativeLayout) view.findViewById(R.id.rl_time_size);
            timeView = (ASTextView) view.findViewById(R.id.tv_file_time);
            sizeView = (ASTextView) view.findViewById(R.id.tv_file_size);
            arrowIcon = (ImageView) view.findViewById(R.id.iv_right_arrow);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            arrowLayout = view.findViewById(R.id.fl_right_arrow);
            collectIcon = (ImageView) view.findViewById(R.id.iv_file_collect);
        }

        /**
         * The arrow layout goes INVISIBLE rather than GONE so the row keeps its width, and it is
         * disabled so it takes no taps.
         */
        public void setArrowVisible(boolean visible) {
            arrowIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            arrowLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            arrowLayout.setEnabled(visible);
        }

        public void setCheckVisible(boolean visible) {
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Callbacks to the hosting screen; getGroupView reports arrow-area taps through onItemClick.
     */
    public interface FileActionListener {
        public void onItemClick(int taggedItemId, ANObjectItem item);
        public void onArrowClick(int taggedItemId, ANObjectItem item);
    }
}
