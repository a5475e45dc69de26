/*
 * Lets the user pick images from the device's image store, grouped by folder, and hands the chosen
 * ones to UploadComponent for upload under destParentItem. initView reads the destination, wires
 * the views and starts loadImageFolders, which queries MediaStore off the main flow and fills
 * folderMap and folderList for the folder grid. Tapping a folder makes its list the current
 * imageList and shows the image grid. Selections live in checkedMap, keyed by grid position, which
 * the image taps, toggleSelectAll and the next-step button all read and write. The back button
 * returns from the image grid to the folder grid before it leaves the screen.
 */
package com.lanmeto.anyshare.file.ui.upload;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.common.ImageCache;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.ANPictureInfo;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.rx.RxSchedulers;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.FileImageloader;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.download.UploadComponent;
import com.lanmeto.modulebase.listener.ContinueListener;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/file/UploadImageActivity")
public class UploadImageActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout imageLayout, folderLayout, backLayout;
    private GridView imageGridView, folderGridView;

    /**
     * Maps a parent directory's name to the images in it that still exist on disk. It is filled
     * only by loadImageFolders and cleared in onDestroy.
     */
    private HashMap<String, ArrayList<UploadFileInfo>> folderMap;
    /**
     * The list shown in the image grid. It is the same list object as the opened folder's entry in
     * folderMap, not a copy.
     */
    private ArrayList<UploadFileInfo> imageList;
    private ArrayList<UploadFileInfo> selectedList;

    /**
     * Maps a position in imageList to whether it is selected. Opening a folder clears it and fills
     * it with false for every position, so lookups normally find a value. Positions are only valid
     * for the current imageList.
     */
    private HashMap<Integer, Boolean> checkedMap;
    private List<FolderInfo> folderList;

    private ImageAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    private LayoutInflater inflater;

    private android.app.ProgressDialog loadingDialog2;
    private TextView titleTv;
    private Button nextButton;
    private ASTextView selectAllTv;

    /**
     * The upload destination, read from the launching intent. It stays null if the intent carries
     * no extras.
     */
    private ANObjectItem destParentItem;
    /**
     * Drives the select-all label text. Single taps set it to true once every image is checked and
     * back to false on any uncheck, so it tracks the grid state.
     */
    private boolean allSelected = false;

    private static class ImageViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
    }

    private class FolderViewHolder {
        public ImageView imageView;
        public TextView titleView, countView;
    }

    /**
     * One cell of the folder grid, built by buildFolderList from a folderMap entry.
     */
    private class FolderInfo {
        private String folderName;
        private int count;
        /**
         * 第一张图片的文件绝对路径
         */
        private String filePath;

        public String getFolderName() {
            return folderName;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    private class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folderList.size();
        }

        @Override
        public Object getItem(int position) {
            return folderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The folder image is loaded asynchronously into a view that may be recycled. The URI
            // is stored as the ImageView tag so a late callback only draws if the view still shows
            // this folder.
            final FolderInfo folderInfo = folderList.get(position);
            String filePath = folderInfo.getFilePath();
            FolderViewHolder holder;
            if (convertView == null) {
                holder = new FolderViewHolder();
                convertView = inflater.inflate(R.layout.activity_upload_image_folder_gridview_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.upload_image_group_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.upload_image_group_title);
                holder.countView = (TextView) convertView.findViewById(R.id.upload_image_group_count);

                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }
            holder.titleView.setText(folderInfo.getFolderName());
            holder.countView.setText(Integer.toString(folderInfo.getCount()));
            final String uri = "file://" + filePath;
            holder.imageView.setTag(uri);
            final FolderViewHolder h = holder;
            FileImageloader.getImage(uri, new FileImageloader.OnImageLoadingComplete() {
                @Override
                public void onImageLoadingComplete(Bitmap bitmap) {
                    if (uri.equals(h.imageView.getTag())) {
                        h.imageView.setImageBitmap(bitmap);
                    }
                }
            });
            return convertView;
        }
    }

    @SuppressLint("InflateParams")
    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ImageAdapter() {
            inflater = LayoutInflater.from(UploadImageActivity.this);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The row's tag holds the path being shown, and a placeholder is set first, so a recycled
         * cell never keeps an earlier image while the new one loads.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ImageViewHolder holder;
            final String path = imageList.get(position).path;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_upload_image_gridview_item, null);
                holder = new ImageViewHolder();
                holder.checkBox = view.findViewById(R.id.upload_image_gv_item_checkbox);
                holder.imageView = view.findViewById(R.id.upload_image_gv_item_image);

                view.setTag(holder);
            } else {
                holder = (ImageViewHolder) view.getTag();
            }

            // The checkbox is display-only. Selection is toggled by tapping the image and is then
            // reflected through checkedMap on the redraw.
            holder.checkBox.setClickable(false);
            holder.imageView.setOnClickListener(v -> {
                // A missing or false entry becomes true, and a true entry becomes false.
                // Unchecking also clears allSelected so the label switches back to select-all.
                if (checkedMap.get(position) == null || !checkedMap.get(position)) {
                    checkedMap.put(position, true);
                } else {
                    checkedMap.put(position, false);
                    allSelected = false; // 取消单选时，重置全选
                    updateSelectAllText();
                }

                // The selected count is recomputed over the whole map on every tap rather than
                // kept as a running total.
                int count = 0;
                for (Integer key : checkedMap.keySet()) {
                    if (checkedMap.get(key)) {
                        count++;
                    }
                }
                if (count == 0) {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                }

                // 单选如果全部选中了，全选按钮状态更新
                if (count == imageList.size()) {
                    allSelected = true;
                    updateSelectAllText();
                }

                nextButton.setText(getNextStepText(count));
                // Redrawing rebinds every visible cell, which is how the tapped cell's checkbox
                // picks up its new state.
                imageAdapter.notifyDataSetChanged();
            });

            // checkBox 添加动画
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                playBounceAnimation(buttonView);
            });

            holder.checkBox.setChecked(checkedMap.containsKey(position) ? checkedMap.get(position) : false);
            holder.imageView.setTag(path);
            holder.imageView.setImageResource(R.drawable.upload_pictures_no);

            final ImageViewHolder h = holder;
            try {
                // The bitmap may arrive after the cell has been reused for another path. The tag
                // comparison drops it in that case, and a null bitmap or a failure falls back to
                // the placeholder.
                ImageCache.loadBitmap(path, 150, 150, new ImageCache.ImageLoadCallback() {
                    @Override
                    public void onImageLoadingComplete(Bitmap bitmap) {
                        if (path.equals(h.imageView.getTag())) {
                            if (bitmap != null) {
                                h.imageView.setImageBitmap(bitmap);
                            } else {
                                h.imageView.setImageResource(R.drawable.upload_pictures_no);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        if (path.equals(h.imageView.getTag())) {
                            h.imageView.setImageResource(R.drawable.upload_pictures_no);
                        }
                    }
                });
            } catch (Exception | OutOfMemoryError e) {
                holder.imageView.setImageResource(R.drawable.upload_pictures_no);
            }
            return view;
        }
    }

    // 使用 lambda
    @SuppressLint("CheckResult")
    private void loadImageFolders() {
        // The dialog is dismissed in both the success and the error callback, so it closes
        // whichever way the query ends.
        loadingDialog2 = android.app.ProgressDialog.show(this, null, ValuesUtil.getString(R.string.loading));
        Observable.<HashMap<String, ArrayList<UploadFileInfo>>>create(emitter -> {
            HashMap<String, ArrayList<UploadFileInfo>> folderMap = new HashMap<>();
            ContentResolver contentResolver = getContentResolver();
            String[] filter = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
            // The sort is by file path, descending. A null cursor is emitted as an empty map, so
            // the subscriber shows the empty-images toast.
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filter, null, null, MediaStore.Images.Media.DATA + "  desc");
            if (cursor == null) {
                emitter.onNext(folderMap);
                emitter.onComplete();
                return;
            }
            try {
            while (cursor.moveToNext()) {
                ANPictureInfo pictureInfo = new ANPictureInfo();
                pictureInfo.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                pictureInfo.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                pictureInfo.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                // Grouping is by the parent directory's name alone. Directories with the same name
                // in different locations therefore share one entry.
                String folderName = new File(pictureInfo.path).getParentFile().getName();
                if (!folderMap.containsKey(folderName)) {
                    // A folder entry is created only when its first existing file is found. Every
                    // list in folderMap therefore has at least one element, which buildFolderList
                    // relies on when it reads index 0.
                    if (!fileExists(pictureInfo.path)) {
                        continue;
                    }
                    ArrayList<UploadFileInfo> imageList = new ArrayList<>();
                    imageList.add(pictureInfo);
                    folderMap.put(folderName, imageList);
                } else {
                    if (fileExists(pictureInfo.path)) {
                        folderMap.get(folderName).add(pictureInfo);
                    }
                }
            }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws. The emitter
                // is then only reached on a full pass.
                cursor.close();
            }

            emitter.onNext(folderMap);
            emitter.onComplete();
        }).compose(this.bindToLifecycle()).compose(RxSchedulers.ioToMain()).subscribe(state -> {
            this.folderMap = state;
            // A null or empty result means no readable images were found, and the folder grid
            // keeps no adapter.
            folderList = buildFolderList(folderMap);
            loadingDialog2.dismiss();
            if (folderList != null && folderList.size() > 0) {
                folderAdapter = new FolderAdapter();
                folderGridView.setAdapter(folderAdapter);
            } else {
                ToastUtils.showMessage(R.string.toast_image_empty);
            }
        }, throwable -> {
            throwable.printStackTrace();
            loadingDialog2.dismiss();
        });
    }

    @SuppressLint("UseSparseArrays")
    private void initViews() {
        selectedList = new ArrayList<>();
        checkedMap = new HashMap<>();
        folderMap = new HashMap<>();

        imageGridView = findViewById(R.id.upload_image_gridview);
        imageLayout = findViewById(R.id.image_gridview_layout);
        titleTv = findViewById(R.id.upload_image_title_tv);
        backLayout = findViewById(R.id.upload_activity_title_back);
        folderGridView = findViewById(R.id.upload_image_floder_gridview);
        folderLayout = findViewById(R.id.image_floder_gridview_layout);
        nextButton = findViewById(R.id.upload_image_btn_nextstep);
        selectAllTv = findViewById(R.id.tv_upload_all_select);
    }

    // 全选/取消全选
    public void toggleSelectAll() {
        allSelected = !allSelected;
        updateSelectAllText();
        
        // 更新所有图片的选中状态
        for (int i = 0; i < imageList.size(); i++) {
            // This overwrites the entries rather than clearing them, so the keys stay exactly 0 to
            // size-1 of the current folder.
            checkedMap.put(i, allSelected);
        }
        
        int count = 0;
        for (Boolean checked : checkedMap.values()) {
            if (checked) {
                count++;
            }
        }

        if (count == 0) {
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
        } else {
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColor(R.color.white));
        }
        
        nextButton.setText(getNextStepText(count));

        imageAdapter.notifyDataSetChanged();
    }

    public void updateSelectAllText() {
        if (allSelected) {
            selectAllTv.setText(R.string.file_all_deselect);
        } else {
            selectAllTv.setText(R.string.file_all_select);
        }
    }

    @Override
    public void onBackPressed() {
        // From the image grid, this goes back to the folder grid and resets the select-all state.
        // checkedMap itself is only cleared when the next folder is opened. From the folder grid,
        // it leaves the screen.
        if (folderLayout.getVisibility() == View.GONE) {
            imageLoader.clearMemoryCache();
            folderLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            selectAllTv.setVisibility(View.INVISIBLE);
            // 重置全选状态
            allSelected = false;
            updateSelectAllText();
            titleTv.setText(R.string.upload_choose_photo);
        } else if (folderLayout.getVisibility() == View.VISIBLE) {
            finish();
            overridePreviousTransition();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_upload_all_select) {
            toggleSelectAll();
        } else if (id == R.id.upload_activity_title_back) {
            onBackPressed();
        } else if (id == R.id.upload_image_btn_nextstep) {
            // selectedList is reused and is emptied first, so repeated taps after an upload error
            // do not duplicate entries. Items are added in checkedMap's iteration order.
            selectedList.clear();
            for (int key : checkedMap.keySet()) {
                if (checkedMap.get(key)) {
                    UploadFileInfo uploadFileInfo = imageList.get(key);
                    selectedList.add(uploadFileInfo);
                }
            }
            startUpload(destParentItem, selectedList);
        }
    }

    @Override
    protected void onDestroy() {
        // Image caches and the large lists are released before super.onDestroy. Later code that
        // touches folderMap, folderList or imageList must allow for them being null.
        ImageCache.clearCache();
        imageLoader.clearMemoryCache();

        if (folderMap != null) {
            folderMap.clear();
            folderMap = null;
        }

        if (folderList != null) {
            folderList.clear();
            folderList = null;
        }

        if (imageList != null) {
            imageList.clear();
            imageList = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        // The destination item comes from the "destParentItem" extra. It is passed unchanged to
        // startUpload.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            destParentItem = (ANObjectItem) bundle.getSerializable("destParentItem");
        }

        initViews();
        inflater = getLayoutInflater();
        titleTv.setText(R.string.upload_choose_photo);

        backLayout.setOnClickListener(this);
        nextButton.setEnabled(false);
        nextButton.setTextColor(getResources().getColor(R.color.gray_919191));

        nextButton.setOnClickListener(this);
        selectAllTv.setOnClickListener(this);

        // An exception thrown while setting up the query is only logged. In that case the folder
        // grid stays without an adapter.
        try {
            loadImageFolders();
        } catch (Exception e) {
            e.printStackTrace();
        }

        folderGridView.setOnItemClickListener((parent, view, position, id) -> {
            // 更换相册时，重置图片缓存
            ImageCache.clearCache();

            // folderList and folderMap come from the same load, so the clicked folder's name is
            // always a key here.
            ArrayList<UploadFileInfo> filenameList = folderMap.get(folderList.get(position).getFolderName());

            titleTv.setText(folderList.get(position).getFolderName());
            imageLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            selectAllTv.setVisibility(View.VISIBLE);
            folderLayout.setVisibility(View.GONE);

            // The selection state is rebuilt from scratch for the new folder: all positions start
            // unchecked, and the button is disabled and shows the zero-count text.
            if (!ListUtils2.isEmpty(checkedMap)) {
                checkedMap.clear();
            }

            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
            nextButton.setText(getNextStepText(0));

            for (int i = 0; i < filenameList.size(); i++) {
                checkedMap.put(i, false);
            }

            imageList = filenameList;
            // A fresh adapter is created for each folder, and it reads imageList, which is
            // assigned just before.
            imageAdapter = new ImageAdapter();
            imageGridView.setAdapter(imageAdapter);
        });
    }

    @Override
    public View createContentView() {
        // initView looks up views with findViewById, so it only works once this layout is the
        // activity's content.
        return View.inflate(activityContext, R.layout.activity_uploadimage, null);
    }

    private boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    // 获取下一步按钮文本
    private String getNextStepText(int count) {
        if (count == 0) {
            return getString(R.string.upload);
        } else {
            return String.format(getString(R.string.upload_nextstep_num), "" + count);
        }
    }

    /**
     * Returns null rather than an empty list when nothing was found, and the caller checks for
     * both. Folder order follows HashMap iteration and is not sorted. The thumbnail path is each
     * folder's first element, which is the first existing file in the path-descending query order.
     */
    private List<FolderInfo> buildFolderList(HashMap<String, ArrayList<UploadFileInfo>> folderMap) {
        if (folderMap.size() == 0) {
            return null;
        }

        List<FolderInfo> folderList = new ArrayList<>();
        for (Map.Entry<String, ArrayList<UploadFileInfo>> entry : folderMap.entrySet()) {
            FolderInfo mediaFolder = new FolderInfo();
            String folderName = entry.getKey();

            List<UploadFileInfo> imageList = entry.getValue();

            mediaFolder.setFolderName(folderName);
            mediaFolder.setCount(imageList.size());
            mediaFolder.setFilePath(imageList.get(0).path);
            folderList.add(mediaFolder);
        }
        return folderList;
    }

    /**
     * 播放 checkBox 动效
     */
    private void playBounceAnimation(View view) {
        // Fourteen keyframes over 150 ms scale the view from half size up past full size to a 1.3
        // peak, then settle back at 1.0. Both axes are animated together so the shape stays
        // square.
        float[] scales = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", scales),
                ObjectAnimator.ofFloat(view, "scaleY", scales)
        );
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    // 执行上传操作
    private void startUpload(ANObjectItem destParentItem, ArrayList<UploadFileInfo> infoList) {
        // On error only the loading dialog is closed, so the user stays on the grid with the
        // selection intact and can retry. On completion the screen closes.
        UploadComponent.upload(this, destParentItem, infoList, new ContinueListener() {
            @Override
            public void onStart() {
                UploadImageActivity.this.setLoadingText(ValuesUtil.getString(R.string.uploading));
                UploadImageActivity.this.showLoadingDialog();
            }

            @Override
            public void onError() {
                UploadImageActivity.this.cancelLoadingDialog();
            }

            @Override
            public void onComplete() {
                UploadImageActivity.this.cancelLoadingDialog();
                UploadImageActivity.this.finish();
                UploadImageActivity.this.overridePreviousTransition();
            }
        });
    }
}
