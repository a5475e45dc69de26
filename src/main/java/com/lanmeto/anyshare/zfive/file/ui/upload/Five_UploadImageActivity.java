/*
 * Lets the user pick device images for upload in two stages: first a grid of folders, then a grid
 * of the images in one folder. loadImages queries MediaStore on a worker thread, groups the files
 * that exist by the name of their parent directory, and hands the map to messageHandler. On the
 * main thread, messageHandler builds the folder list and fills folderGridView. Tapping a folder
 * points currentImages at that folder's list and resets selectedMap, whose integer keys are
 * indexes into currentImages; image taps, select-all and the next-step button all read and write
 * that map. The next-step button returns the chosen entries to the caller through setResult and
 * finishes.
 */
package com.lanmeto.anyshare.zfive.file.ui.upload;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.libcommon.utils.FileImageloader;
import com.lanmeto.anyshare.common.ImageCache;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.bean.upload.Five_ANPictureInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Five_UploadImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * What-code of the single message the worker thread posts when the scan ends; handleMessage
     * ignores any message whose what differs.
     */
    private static final int LOAD_DONE_WHAT = 0x7E;

    private RelativeLayout titleBackLayout;//标题返回上级

    private TextView titleText;//标题名称
    private RelativeLayout imageGridLayout;//图片列表布局
    private GridView imageGridView;//图片列表

    private Button nextStepButton;//下一步按钮
    /**
     * Its text switches between select-all and deselect-all according to allSelected, through
     * updateSelectAllText.
     */
    private Five_ASTextView selectAllText;
    /**
     * Set true by toggleSelectAll, or when a tap leaves every image selected; set false by
     * deselecting any image or by going back to the folder grid.
     */
    private boolean allSelected = false;//是否全选

    private RelativeLayout folderGridLayout;//图片文件夹布局
    private GridView folderGridView;//图片文件夹列表

    private ImageAdapter imageAdapter;//图片列表适配器
    private FolderAdapter folderAdapter;//文件夹列表适配器

    /**
     * Once a folder is open, keys run from 0 to currentImages.size() - 1, because the folder click
     * adds one false entry per image; the selected count is recomputed from the values each time,
     * never stored.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Boolean> selectedMap;//key为list index索引，value为是否选中

    /**
     * Rebuilt from selectedMap on each next-step click and passed back to the caller.
     */
    private List<Five_UploadFileInfo> selectedImages;//选择的图片

    /**
     * Same list object as the open folder's entry in folderImageMap, so clearing one empties the
     * other.
     */
    private List<Five_UploadFileInfo> currentImages;//当前文件夹下的图片

    private List<FolderInfo> folders;//文件夹信息
    /**
     * Replaced as a whole by the map the worker thread posts; the empty map made in findViews only
     * serves until then.
     */
    private HashMap<String, List<Five_UploadFileInfo>> folderImageMap;//文件夹名称对应的文件夹下的图片信息

    /**
     * Shown in loadImages and dismissed by messageHandler when the scan result arrives.
     */
    private ProgressDialog progressDialog;

    private LayoutInflater layoutInflater;

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_uploadimage, null);
    }

    @Override
    public void initView() {
        // findViews must run first, because it creates the collections and view fields that every
        // later step uses.
        findViews();
        layoutInflater = getLayoutInflater();
        titleText.setText(R.string.upload_choose_photo);
        titleBackLayout.setOnClickListener(this);
        // Starts with no selection, so next-step stays disabled and gray until an image is picked.
        nextStepButton.setEnabled(false);
        nextStepButton.setTextColor(getResources().getColor(R.color.gray_919191));
        nextStepButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        // Exceptions from showing the dialog or starting the thread are only logged; scan results
        // arrive later through messageHandler.
        try {
            loadImages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Switches from folder mode to image mode for the tapped folder; position indexes folders,
        // the list that backs folderAdapter.
        folderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears ImageCache before the thumbnails of the new folder are requested.
                ImageCache.clearCache();
                List<Five_UploadFileInfo> images = folderImageMap.get(folders.get(position).getName());
                titleText.setText(folders.get(position).getName());
                imageGridLayout.setVisibility(View.VISIBLE);
                nextStepButton.setVisibility(View.VISIBLE);
                selectAllText.setVisibility(View.VISIBLE);
                folderGridLayout.setVisibility(View.GONE);
                //设置为false
                if (!ListUtils2.isEmpty(selectedMap)) {
                    selectedMap.clear();
                }
                nextStepButton.setEnabled(false);
                nextStepButton.setTextColor(getResources().getColor(R.color.gray_919191));
                nextStepButton.setText(getUploadButtonText(0));
                // Example: a folder of 3 images leaves selectedMap as {0:false, 1:false, 2:false}.
                for (int i = 0; i < images.size(); i++) {
                    selectedMap.put(i, false);
                }
                currentImages = images;
                // The new adapter reads currentImages, so the assignment above has to come first.
                imageAdapter = new ImageAdapter();
                imageGridView.setAdapter(imageAdapter);
            }
        });
    }

    /**
     * Must be called on the main thread because it shows a ProgressDialog; the MediaStore query
     * and the file checks then run on a new thread.
     */
    private void loadImages() throws Exception {
        progressDialog = ProgressDialog.show(this, null, ResourceUtil.getString(R.string.loading, activityContext));
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = getContentResolver();
                String[] projections = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
                // Rows are sorted by the DATA path in descending order, so each folder list keeps
                // that order and its first entry becomes the folder cover.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, null, null,
                        MediaStore.Images.Media.DATA + "  desc");
                // Filled here and handed over with the message, so the loop never touches the
                // field that onDestroy nulls.
                HashMap<String, List<Five_UploadFileInfo>> folderImageMap = new HashMap<String, List<Five_UploadFileInfo>>();
                // A null cursor still posts an empty map, so the dialog is dismissed and the
                // empty-image toast is shown.
                if (cursor == null) {
                    messageHandler.obtainMessage(LOAD_DONE_WHAT, folderImageMap).sendToTarget();
                    return;
                }
                try {
                while (cursor.moveToNext()) {
                    Five_UploadFileInfo info = new Five_ANPictureInfo();
                    // fileName takes the DATA column, the full path used for grouping, existence
                    // checks and thumbnails; filePath takes DISPLAY_NAME.
                    info.fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    info.filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                    info.fileSize = (cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))); // 文件大小

                    // Groups by the parent directory's name only, so directories with the same
                    // name in different locations share one group. getParentFile returns null for
                    // a path with no parent, and the resulting exception ends the scan through the
                    // catch below.
                    String parentName = new File(info.fileName).getParentFile().getName();
                    // Both branches skip rows whose file no longer exists, so a group is only
                    // created together with an existing file and every list has at least one
                    // entry.
                    if (!folderImageMap.containsKey(parentName)) {
                        if (fileExists(info.fileName)) {
                            List<Five_UploadFileInfo> temp = new ArrayList<Five_UploadFileInfo>();
                            temp.add(info);
                            folderImageMap.put(parentName, temp);
                        }
                    } else {
                        if (fileExists(info.fileName)) {
                            List<Five_UploadFileInfo> temp = folderImageMap.get(parentName);
                            temp.add(info);
                        }
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
                // The map travels as msg.obj, so the main thread only takes it over when the
                // message is delivered.
                messageHandler.obtainMessage(LOAD_DONE_WHAT, folderImageMap).sendToTarget();
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // isFinishing drops the result when the activity is already leaving, for example after
            // a back press during the scan.
            if (msg.what == LOAD_DONE_WHAT && !isFinishing()) {
                folderImageMap = (HashMap<String, List<Five_UploadFileInfo>>) msg.obj;
                // groupImagesByFolder returns null for an empty map, which leads to the toast
                // branch.
                folders = groupImagesByFolder(folderImageMap);
                progressDialog.dismiss();
                if (folders != null && folders.size() > 0) {
                    folderAdapter = new FolderAdapter();
                    folderGridView.setAdapter(folderAdapter);
                } else {
                    ToastUtils2.showToastSafely(Five_UploadImageActivity.this, R.string.toast_image_empty);
                }
            }
        }
    };

    @SuppressLint("UseSparseArrays")
    private void findViews() {
        selectedImages = new ArrayList<Five_UploadFileInfo>();
        selectedMap = new HashMap<Integer, Boolean>();
        folderImageMap = new HashMap<String, List<Five_UploadFileInfo>>();
        imageGridView = (GridView) findViewById(R.id.upload_image_gridview);
        imageGridLayout = (RelativeLayout) findViewById(R.id.image_gridview_layout);
        titleText = (TextView) findViewById(R.id.upload_image_title_tv);
        titleBackLayout = (RelativeLayout) findViewById(R.id.upload_activity_title_back);
        folderGridView = (GridView) findViewById(R.id.upload_image_floder_gridview);
        folderGridLayout = (RelativeLayout) findViewById(R.id.image_floder_gridview_layout);
        nextStepButton = (Button) findViewById(R.id.upload_image_btn_nextstep);
        selectAllText = (Five_ASTextView) findViewById(R.id.tv_upload_all_select);
    }

    /**
     * 返回上级
     */
    @Override
    public void onBackPressed() {
        // Visibility shows which stage is on screen: a GONE folder layout means a folder's images
        // are being shown.
        if (folderGridLayout.getVisibility() == View.GONE) { //当前是图片列表模式
            imageLoader.clearMemoryCache();
            folderGridLayout.setVisibility(View.VISIBLE);
            imageGridLayout.setVisibility(View.GONE);
            nextStepButton.setVisibility(View.GONE);
            selectAllText.setVisibility(View.INVISIBLE);
            // Going back to the folders resets select-all; selectedMap keeps its entries until the
            // next folder click clears and refills it.
            allSelected = false;
            updateSelectAllText();
            titleText.setText(R.string.upload_choose_photo);
        } else if (folderGridLayout.getVisibility() == View.VISIBLE) { //当前是文件夹列表模式
            // No setResult is made on this path, unlike the next-step button.
            finish();
            overridePreviousTransition();
        }
    }

    /**
     * Collects the keys whose value is true, in HashMap iteration order rather than sorted order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        for (Map.Entry<Integer, Boolean> entry : selectedMap.entrySet()) {
            if (entry.getValue()) {
                positions.add(entry.getKey());
            }
        }

        return positions;
    }

    /**
     * Flips allSelected, writes the new value to every index of currentImages, then recounts from
     * the map to update the button. A folder must be open, since this reads currentImages and
     * imageAdapter. Example: with 4 images and allSelected false, all four become true, the count
     * is 4, and the button is enabled with the numbered text; a second call sets all four false
     * and disables the button.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        updateSelectAllText();
        for (int i = 0; i < currentImages.size(); i++) {
            selectedMap.put(i, allSelected);
        }
        int selectedCount = 0;
        for (boolean isSelect : selectedMap.values()) {
            if (isSelect) {
                selectedCount++;
            }
        }
        if (selectedCount == 0) {
            nextStepButton.setEnabled(false);
            nextStepButton.setTextColor(getResources().getColor(R.color.gray_919191));
        } else {
            nextStepButton.setEnabled(true);
            nextStepButton.setTextColor(getResources().getColor(R.color.white));
        }
        nextStepButton.setText(getUploadButtonText(selectedCount));
        imageAdapter.notifyDataSetChanged();
    }

    public void updateSelectAllText() {
        if (allSelected) {
            selectAllText.setText(R.string.file_all_deselect);
        } else {
            selectAllText.setText(R.string.file_all_select);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_activity_title_back://title_back
                onBackPressed();
                break;
            case R.id.tv_upload_all_select://all select
                toggleSelectAll();
                break;
            case R.id.upload_image_btn_nextstep://btn_next_step
                // The result is rebuilt from scratch, so repeated taps do not pile up entries;
                // each k is an index into currentImages.
                selectedImages.clear();
                for (int k : selectedMap.keySet()) {
                    if (selectedMap.get(k)) {
                        Five_UploadFileInfo info = currentImages.get(k);
                        selectedImages.add(info);
                    }
                }
                // The intent only carries the result; setResult does not start Five_MainActivity.
                Intent intent = new Intent(Five_UploadImageActivity.this, Five_MainActivity.class);
                Bundle extras = new Bundle();
                // The cast holds because findViews creates selectedImages as an ArrayList. The
                // list goes into a Bundle under selectdata, that Bundle goes into the intent under
                // selectbundle, and the result code is 2203.
                extras.putSerializable("selectdata", (ArrayList) selectedImages);
                intent.putExtra("selectbundle", extras);
                setResult(2203, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the image caches and empties the shared collections; currentImages is the same
        // list as one folder entry, so clearing it empties that entry as well.
        ImageCache.clearCache();
        imageLoader.clearMemoryCache();
        if (folderImageMap != null) {
            folderImageMap.clear();
            folderImageMap = null;
        }
        if (folders != null) {
            folders.clear();
            folders = null;
        }
        if (currentImages != null) {
            currentImages.clear();
            currentImages = null;
        }
        // Removes a load-done message that is still queued, so handleMessage does not run against
        // the nulled fields.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean fileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * Zero selected shows the plain upload label; any other count is put into upload_nextstep_num,
     * so 3 gives that string with 3 in place.
     */
    private String getUploadButtonText(int selectedCount) {
        if (selectedCount == 0) {
            return getString(R.string.upload);
        } else {
            return String.format(getString(R.string.upload_nextstep_num), "" + selectedCount);
        }
    }

    /**
     * 文件夹结构体
     *
     */
    private class FolderInfo {
        /**
         * name is the parent directory name used as the folderImageMap key, coverPath is the full
         * path of the folder's first image, and count is the size of its list; groupImagesByFolder
         * sets all three.
         */
        private String name;
        private String coverPath;
        private int count;

        public String getName() {
            return name;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        public String getCoverPath() {
            return coverPath;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

    }

    /**
     * Caches the three child views of a folder cell and is stored as the cell's tag.
     */
    private class FolderViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView countView;
    }

    /**
     * 按文件夹将图片分组
     */
    private List<FolderInfo> groupImagesByFolder(HashMap<String, List<Five_UploadFileInfo>> map) {
        // An empty map yields null instead of an empty list; handleMessage treats both the same
        // way, as no images.
        if (map.size() == 0) {
            return null;
        }
        List<FolderInfo> folderList = new ArrayList<FolderInfo>();
        Set<Map.Entry<String, List<Five_UploadFileInfo>>> entries = map.entrySet();
        Iterator<Map.Entry<String, List<Five_UploadFileInfo>>> iter = entries.iterator();
        // Makes one FolderInfo per map entry in HashMap iteration order, so the folders appear
        // unsorted.
        while (iter.hasNext()) {
            FolderInfo folderInfo = new FolderInfo();
            Map.Entry<String, List<Five_UploadFileInfo>> entry = iter.next();
            String key = entry.getKey();
            List<Five_UploadFileInfo> value = entry.getValue();
            folderInfo.setName(key);
            folderInfo.setCount(value.size());
            // get(0) cannot fail, because loadImages only creates a list together with its first
            // image.
            folderInfo.setCoverPath(value.get(0).fileName);

            folderList.add(folderInfo);
        }

        return folderList;
    }

    /**
     * 选中缩放动画
     */
    private void playScaleAnimation(View target) {
        // Fourteen keyframes spread over 150 ms: the view grows from half size past its normal
        // size up to 1.3, then settles back to 1.0.
        float[] values = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(target, "scaleX", values), ObjectAnimator.ofFloat(target, "scaleY", values));
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    /**
     * Holds a cell's thumbnail and its check box and is kept as the cell's tag.
     */
    private static class ImageViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
    }

    /**
     * 文件夹列表适配器
     *
     */
    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the folders field directly, so the adapter is only set after handleMessage has
            // assigned a non-empty list.
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder;
            FolderInfo info = folders.get(position);
            // The cover path is the full path of the folder's first image.
            final String tag = info.getCoverPath();
            if (convertView == null) {
                holder = new FolderViewHolder();
                convertView = layoutInflater.inflate(R.layout.zfive_activity_upload_image_folder_gridview_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.upload_image_group_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.upload_image_group_title);
                holder.countView = (TextView) convertView.findViewById(R.id.upload_image_group_count);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }

            holder.titleView.setText(info.getName());
            holder.countView.setText(Integer.toString(info.getCount()));

            //显示第一张图片
            final String uri = "file://" + tag;
            holder.imageView.setTag(uri);
            final FolderViewHolder folderHolder = holder;
            FileImageloader.getImage(uri, new FileImageloader.OnImageLoadingComplete() {
                @Override
                public void onImageLoadingComplete(Bitmap bitmap) {
                    if (uri.equals(folderHolder.imageView.getTag())) {
                        folderHolder.imageView.setImageBitmap(bitmap);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 图片列表适配器
     *
     */
    @SuppressLint("InflateParams")
    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(Five_UploadImageActivity.this);

        public ImageAdapter() {
        }

        @Override
        public int getCount() {
            // Reads currentImages on every call; the folder click sets it before creating this
            // adapter.
            return currentImages.size();
        }

        @Override
        public Object getItem(int position) {
            return currentImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;
            // Full path of the image, used both as the view tag and as the key for the thumbnail
            // load.
            final String filePath = currentImages.get(position).fileName;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.zfive_activity_upload_image_gridview_item, null);
                holder = new ImageViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.upload_image_gv_item_checkbox);
                holder.imageView = (ImageView) convertView.findViewById(R.id.upload_image_gv_item_image);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            // The check box only mirrors selectedMap; taps go to the image view's listener
            // instead.
            holder.checkBox.setClickable(false);

            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //改变状态
                    if (selectedMap.get(position) == null || !selectedMap.get(position)) {
                        selectedMap.put(position, true);
                    } else {
                        selectedMap.put(position, false);
                        allSelected = false;
                        updateSelectAllText();
                    }
                    int selectedCount = 0;
                    // Recounted from all values on each tap instead of being kept as a running
                    // total.
                    for (int k : selectedMap.keySet()) {
                        if (selectedMap.get(k)) {
                            selectedCount += 1;
                        }
                    }
                    if (selectedCount == 0) {
                        nextStepButton.setEnabled(false);
                        nextStepButton.setTextColor(getResources().getColor(R.color.gray_919191));
                    } else {
                        nextStepButton.setEnabled(true);
                        nextStepButton.setTextColor(getResources().getColor(R.color.white));
                    }

                    // Example: with 3 images, tapping the third after the first two gives 3 ==
                    // currentImages.size(), so allSelected turns true and the label switches to
                    // deselect-all.
                    if (selectedCount == currentImages.size()) {
                        allSelected = true;
                        updateSelectAllText();
                    }
                    nextStepButton.setText(getUploadButtonText(selectedCount));
                    // Rebinding the cells calls setChecked with the new state, which fires the
                    // listener below and plays the scale animation on the toggled box.
                    imageAdapter.notifyDataSetChanged();
                }
            });
            // Attached before setChecked below, so any bind that changes the box's state animates
            // it, including a recycled cell that takes a position with a different state.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    playScaleAnimation(buttonView);
                }
            });
            // Positions that are not in the map show as unchecked.
            boolean isChecked = selectedMap.containsKey(position) ? selectedMap.get(position) : false;
            holder.checkBox.setChecked(isChecked);
            holder.imageView.setTag(filePath);

            // The placeholder goes in first, so a recycled cell does not keep the previous
            // position's picture while the new one loads.
            holder.imageView.setImageResource(R.drawable.upload_pictures_no);
            final ImageViewHolder currentHolder = holder;
            try {
                // The callbacks compare the view's tag with filePath and ignore results for a cell
                // that has since been bound to another image; a null bitmap or a failed load shows
                // the placeholder.
                ImageCache.loadBitmap(filePath, 150, 150, new ImageCache.ImageLoadCallback() {
                    @Override
                    public void onImageLoadingComplete(Bitmap bitmap) {
                        if (filePath.equals(currentHolder.imageView.getTag())) {
                            if (bitmap != null) {
                                currentHolder.imageView.setImageBitmap(bitmap);
                            } else {
                                currentHolder.imageView.setImageResource(R.drawable.upload_pictures_no);

                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        if (filePath.equals(currentHolder.imageView.getTag())) {
                            currentHolder.imageView.setImageResource(R.drawable.upload_pictures_no);
                        }
                    }
                });
            } catch (Exception e) {
                holder.imageView.setImageResource(R.drawable.upload_pictures_no);
            } catch (OutOfMemoryError error) {
                holder.imageView.setImageResource(R.drawable.upload_pictures_no);
            }
            return convertView;
        }
    }

}
