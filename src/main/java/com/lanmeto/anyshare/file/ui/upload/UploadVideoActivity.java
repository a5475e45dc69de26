/*
 * Lets the user pick videos from the device's media store and passes the checked ones to
 * UploadComponent for upload into the folder given by the "destParentItem" extra. Unlike the audio
 * picker, the query runs inside an RxJava Observable: loadVideos builds the list, stores it in
 * videoList, and its success handler calls showVideoList, which points fileList at that list and
 * attaches the adapter. Until a handler sets loaded, each window focus change shows a progress
 * popup, and the select-all control stays hidden until a result arrives. For each video a second
 * query looks up a stored thumbnail path, which the adapter decodes at 150 by 150. Selection,
 * counting and the upload step work the same way as in the audio picker, keyed by row position in
 * checkedMap.
 */
package com.lanmeto.anyshare.file.ui.upload;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.global.UploadListItem;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.ANVideoInfo;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.rx.RxSchedulers;
import com.lanmeto.anyshare.zfive.util.BitmapUtils2;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.download.UploadComponent;
import com.lanmeto.modulebase.listener.ContinueListener;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Route(path = "/file/UploadVideoActivity")
public class UploadVideoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private Button nextButton;
    private TextView titleView;
    private ASTextView selectAllView;
    private RelativeLayout backView;

    private ArrayList<UploadFileInfo> fileList;
    private Map<Integer, Boolean> checkedMap;
    private VideoAdapter adapter;
    private ANObjectItem parentItem;
    private boolean allSelected;
    private ArrayList<UploadFileInfo> selectedFiles;
    /**
     * Set by both subscribe handlers; once it is true, onWindowFocusChanged stops showing the
     * progress popup.
     */
    private boolean loaded = false;
    /**
     * Starts empty and is replaced only when the query finds at least one video, so a run with no
     * videos leaves it empty.
     */
    private ArrayList<UploadFileInfo> videoList = new ArrayList<>();

    // Queries the media store off the main thread and shows the list when done
    @SuppressLint("CheckResult")
    private void loadVideos() {
        // Emits at most one boolean and then completes. bindToLifecycle ties the subscription to
        // the activity's lifecycle, and RxSchedulers.ioToMain is applied before subscribing.
        Observable.create(emitter -> {
            String[] projection = new String[]{
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.ALBUM,
                    MediaStore.Video.VideoColumns.ARTIST,
                    MediaStore.Video.VideoColumns.DISPLAY_NAME,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns.TAGS,
                    MediaStore.Video.VideoColumns.DURATION};


            Uri EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = activityContext.getContentResolver().query(EXTERNAL_CONTENT_URI, projection, null, null, null);
            // Completes without emitting a value, so neither subscribe handler runs and loaded
            // stays false.
            if (cursor == null) {
                emitter.onComplete();
                return;
            }

            try {
            // This local list shadows the field. It is copied to the field only when it has rows.
            ArrayList<UploadFileInfo> videoList = new ArrayList();

            if (cursor.moveToFirst()) {
                do {
                    ANVideoInfo videoInfo = new ANVideoInfo();
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));

                    videoInfo.path = filePath;

                    videoInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    videoInfo.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    videoInfo.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    // The video's _ID is matched against VIDEO_ID in the thumbnails table.
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    // Look up the thumbnail stored for this video
                    String[] thumbColumns = new String[]{MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID,};
                    // Runs one extra query per video row, with the integer id joined directly into
                    // the selection string.
                    Cursor thumbCursor = this.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
                    // Ends the whole load with no value, like the null-cursor case above. The
                    // finally block still closes the main cursor.
                    if(thumbCursor==null){
                        emitter.onComplete();
                        return;
                    }
                    // Only the first thumbnail row is used. If there is none, thumbPath stays null
                    // and the adapter shows the generic video icon.
                    if (thumbCursor.moveToFirst()) {
                        videoInfo.thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    }
                    thumbCursor.close();
                    videoList.add(videoInfo);

                } while (cursor.moveToNext());

                // Emits true when videos were found and false otherwise. Either value reaches the
                // same success handler.
                if(videoList.size()>0){
                    this.videoList = videoList;
                    emitter.onNext(true);
                }else{
                    emitter.onNext(false);
                }

            }else{
                emitter.onNext(false);
            }
            emitter.onComplete();
            } finally {
                // Runs on every exit from the try, including the early return and any exception.
                cursor.close();
            }
        }).compose(bindToLifecycle()).compose(RxSchedulers.ioToMain()).subscribe(result -> {
            dismissProgressPopup();
            loaded = true;
            selectAllView.setVisibility(View.VISIBLE);
            showVideoList();
        }, throwable -> {
            dismissProgressPopup();
            loaded = true;
        });
    }


    private void initViews() {
        checkedMap = new HashMap();
        adapter = new VideoAdapter();
        selectedFiles = new ArrayList<>();

        listView = (ListView) this.findViewById(R.id.upload_listview);
        nextButton = (Button) findViewById(R.id.upload_btn_nextstep);
        titleView = findViewById(R.id.upload_activity_title_tv);
        selectAllView = this.findViewById(R.id.tv_upload_all_select);
        backView = this.findViewById(R.id.upload_activity_title_back);

        loadVideos();
    }


    private void showVideoList() {
        // fileList and videoList now refer to the same list, so the clear in onDestroy empties
        // both.
        fileList = videoList;
        if (fileList.size() > 0) {
            listView.setAdapter(adapter);
        } else {
            ToastUtils.showMessage(getString(R.string.toast_video_empty));
        }
    }


    private String nextButtonLabel(int selectedCount) {
        if (selectedCount == 0) {
            return getString(R.string.upload);
        }
        return String.format(getString(R.string.upload_nextstep_num), Integer.toString(selectedCount));
    }

    public void toggleSelectAll() {
        allSelected = !allSelected;
        updateSelectAllLabel();
        // fileList stays null until the success handler has run showVideoList.
        if (fileList != null) {
            for (int i = 0; i < fileList.size(); i++) {
                checkedMap.put(i, allSelected);
            }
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

        nextButton.setText(nextButtonLabel(count));
        adapter.notifyDataSetChanged();
    }

    public void updateSelectAllLabel() {
        if (allSelected) {
            selectAllView.setText(R.string.file_all_deselect);
        } else {
            selectAllView.setText(R.string.file_all_select);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_activity_title_back:
                finish();
                overridePreviousTransition();
                break;
            case R.id.upload_btn_nextstep:
                // Clears and refills the same list object on each click instead of creating a new
                // one.
                selectedFiles.clear();
                for (int i : checkedMap.keySet()) {
                    if (checkedMap.get(i)) {
                        UploadFileInfo obj = (UploadFileInfo) adapter.getItem(i);
                        selectedFiles.add(obj);
                    }
                }
                uploadSelected(parentItem, selectedFiles);
                break;
            case R.id.tv_upload_all_select:
                toggleSelectAll();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the popup in case the load was still running when the activity was destroyed.
        dismissProgressPopup();
        if (fileList != null) {
            fileList.clear();
            fileList = null;
        }
        if (checkedMap != null) {
            checkedMap.clear();
            checkedMap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (checkedMap.get(position) == null || !checkedMap.get(position)) {
            checkedMap.put(position, true);
        } else {
            checkedMap.put(position, false);
            allSelected = false;
            updateSelectAllLabel();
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

        // Item clicks can only happen after the adapter is attached, which requires fileList to be
        // set.
        if (count == fileList.size()) {
            allSelected = true;
            updateSelectAllLabel();
        }

        nextButton.setText(nextButtonLabel(count));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Shows the popup, anchored to the next button, on each focus change until a subscribe
        // handler sets loaded.
        if(!loaded){
            showProgressPopup(nextButton, "", 1);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            parentItem = (ANObjectItem) bundle.getSerializable("destParentItem");
        }

        initViews();

        titleView.setText(R.string.upload_choose_video);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
        listView.setOnItemClickListener(this);
        backView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        // Stays hidden until the success handler makes it visible.
        selectAllView.setVisibility(View.GONE);
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_upload, null);
    }


    /**
     * Serves fileList rows by position, with the position as the item id, and renders a video's
     * thumbnail when one is available.
     */
    class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UploadListItem listItem;
            if (convertView == null) {
                listItem = new UploadListItem(activityContext);
                listItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                convertView = listItem;
            } else {
                listItem = (UploadListItem) convertView;
            }

            // The cast holds because loadVideos adds only ANVideoInfo objects.
            ANVideoInfo fileInfo = (ANVideoInfo) fileList.get(position);
            listItem.titleView.setText(fileInfo.name);
            listItem.infoView.setText(SdcardFileUtil.FormetFileSize(fileInfo.size));
            listItem.setItemPath(fileInfo.path);
            listItem.checkBoxHidden = false;

            // Falls back to the generic icon when there is no thumbnail path or the file is gone.
            // Otherwise the file is decoded at 150 by 150 on every getView call for the row.
            if (fileInfo.thumbPath == null) {
                listItem.fileImage.setImageResource(R.drawable.icon_video);
            } else {
                if (new File(fileInfo.thumbPath).exists()) {
                    listItem.fileImage.setImageBitmap(BitmapUtils2.decodeFile(fileInfo.thumbPath, 150, 150));
                } else {
                    listItem.fileImage.setImageResource(R.drawable.icon_video);
                }
            }

            listItem.checkBox.setFocusable(false);
            listItem.checkBox.setClickable(false);
            // A position with no entry is shown as unchecked.
            listItem.setChecked(checkedMap.get(position) != null ? checkedMap.get(position) : false);

            return convertView;
        }

    }


    /**
     * onStart shows the uploading dialog. onError only hides it and keeps the selection, and
     * onComplete hides it and closes the activity.
     */
    private void uploadSelected(ANObjectItem destParentItem, ArrayList<UploadFileInfo> selectedFiles) {
        UploadComponent.upload(this, destParentItem, selectedFiles, new ContinueListener() {
            @Override
            public void onStart() {
                setLoadingText(ValuesUtil.getString(R.string.uploading));
                showLoadingDialog();
            }

            @Override
            public void onError() {
                cancelLoadingDialog();
            }

            @Override
            public void onComplete() {
                cancelLoadingDialog();
                finish();
                overridePreviousTransition();
            }
        });
    }
}
