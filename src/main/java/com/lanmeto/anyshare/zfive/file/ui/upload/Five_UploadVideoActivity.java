/*
 * Lets the user pick videos from the media store and returns them as an activity result, loading
 * the list off the main thread. initView calls initViews, which starts loadVideos on a new thread.
 * That thread queries the video table, fetches a micro thumbnail for each row, stores the finished
 * list in videoList and sends a message to messageHandler. The handler runs on the main thread: it
 * dismisses the loading popup that onWindowFocusChanged shows, reveals the select-all control and
 * attaches the adapter through showVideoList. From then on checkedMap, keyed by position, drives
 * the row ticks, the button count and the select-all label, and the button returns the ticked
 * files with result code 2205.
 */
package com.lanmeto.anyshare.zfive.file.ui.upload;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.appwidght.LoadingPageView;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.Five_UploadListItem;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.bean.upload.Five_ANVideoInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class Five_UploadVideoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private LoadingPageView unusedAdapter;
    private Button nextButton;
    private List<Five_UploadFileInfo> fileList;
    private Map<Integer, Boolean> checkedMap;
    private VideoAdapter listAdapter;
    private List<Five_UploadFileInfo> selectedFiles;
    private TextView titleView;
    // 标题返回按钮
    private RelativeLayout titleBackView;
    private boolean allSelected;
    private Five_ASTextView selectAllView;
    /**
     * Stays false until the handler receives either loader message. While it is false, each window
     * focus change calls showProgressPopup.
     */
    private boolean videosLoaded = false;
    /**
     * Set first in onDestroy, so a loader message that arrives after teardown is ignored instead
     * of touching released views.
     */
    private boolean destroyed = false;
    /**
     * The loader thread replaces this only when at least one video was found. Otherwise it keeps
     * this empty list, which makes showVideoList show the empty toast.
     */
    private ArrayList<Five_UploadFileInfo> videoList = new ArrayList<>();

    public static final int MSG_VIDEOS_LOADED = 1001;
    public static final int MSG_NO_VIDEOS = 1002;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_VIDEOS_LOADED:
                // Both outcomes take the same path: the popup is dismissed, loading is marked
                // done, and showVideoList chooses between the list and the empty toast.
                case MSG_NO_VIDEOS: {
                    dismissProgressPopup();
                    videosLoaded = true;
                    selectAllView.setVisibility(View.VISIBLE);
                    showVideoList();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 查询媒体数据库获取所有视频条目，并将该条目中所需的视频数据存放到数组中，用于之后在界面上的显示。
     */
    private void loadVideos() {
        // 读取数据库中保存的条目比较耗时，因此单独开线程进行。
        new Thread() {
            public void run() {
                String[] selectFields = {
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.ALBUM,
                        MediaStore.Video.Media.ARTIST,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.TAGS,
                        MediaStore.Video.Media.DURATION,
                };

                // 通过内容提供者获取外部存储中的资源文件
                Cursor cur = activityContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                                        selectFields, null, null, null);
                ArrayList<Five_UploadFileInfo> files = new ArrayList<Five_UploadFileInfo>();

                try {
                if (cur.moveToFirst()) {
                    do {
                        Five_ANVideoInfo addFile = new Five_ANVideoInfo();
                        addFile.fileName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        addFile.url = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                        addFile.filePath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        addFile.fileSize = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                        // The row's _ID is the key the thumbnail lookup below needs.
                        int vid = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        options.inDither = false;
                        // RGB_565 stores two bytes per pixel instead of the four ARGB_8888 uses,
                        // which halves the memory of each thumbnail kept in the list.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        // 获得视频缩略图，类型为 MICRO_KIND
                        addFile.thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), vid,
                                                                                     MediaStore.Images.Thumbnails.MICRO_KIND,
                                                                                     options);
                        files.add(addFile);
                    } while (cur.moveToNext());

                    // The list is published only after the loop finishes. It is assigned before
                    // sendEmptyMessage, so the main thread sees the complete list when it handles
                    // the message.
                    if (files.size() > 0) {
                        videoList = files;

                        messageHandler.sendEmptyMessage(MSG_VIDEOS_LOADED);
                    } else {
                        messageHandler.sendEmptyMessage(MSG_NO_VIDEOS);
                    }
                } else {
                    messageHandler.sendEmptyMessage(MSG_NO_VIDEOS);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(MSG_NO_VIDEOS);
                } finally {
                    // The cursor is closed on every path, whether the loop succeeds or throws.
                    if (cur != null) {
                        cur.close();
                    }
                }

                super.run();
            }
        }.start();
    }

    private void initViews() {
        checkedMap = new HashMap<Integer, Boolean>();
        listAdapter = new VideoAdapter();
        selectedFiles = new ArrayList<Five_UploadFileInfo>();
        listView = (ListView) findViewById(R.id.upload_listview);
        nextButton = (Button) findViewById(R.id.upload_btn_nextstep);
        titleView = (TextView) findViewById(R.id.upload_activity_title_tv);
        selectAllView = (Five_ASTextView) findViewById(R.id.tv_upload_all_select);
        titleBackView = (RelativeLayout) findViewById(R.id.upload_activity_title_back);
        loadVideos();
    }

    private void showVideoList() {
        // fileList and videoList become the same object, so clearing fileList in onDestroy also
        // empties videoList.
        fileList = videoList;

        if (fileList.size() > 0) {
            listView.setAdapter(listAdapter);
        } else {
            ToastUtils2.showToast(this, getString(R.string.toast_video_empty));
        }
    }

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

            Five_UploadListItem item = null;
            // The ListView hands back recycled rows, so every field below is set on each call to
            // keep a reused row from showing an earlier video's title, thumbnail or tick.
            if (convertView == null) {
                item = new Five_UploadListItem(activityContext);
                item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                               ListView.LayoutParams.MATCH_PARENT));
            }

            else
                item = (Five_UploadListItem) convertView;

            Five_ANVideoInfo info = (Five_ANVideoInfo) fileList.get(position);
            item.titleView.setText(info.filePath);
            item.infoView.setText(FileCacheManager.formatFileSizeDecimal(info.fileSize));
            item.setItemPath(info.fileName);
            item.selectable = false;
            // Rows whose thumbnail came back null fall back to the default video icon.
            if (info.thumbnail == null) {
                item.fileImage.setImageResource(R.drawable.upload_select_video);
            } else {
                item.fileImage.setImageBitmap(info.thumbnail);
            }

            // With the checkbox neither focusable nor clickable, row taps reach onItemClick, which
            // owns the tick state.
            item.checkBox.setFocusable(false);
            item.checkBox.setClickable(false);
            // A null map entry means the row was never touched, so it shows unchecked.
            item.setChecked(checkedMap.get(position) == null ? false : checkedMap.get(position));
            return item;
        }

    }

    /**
     * 得到底部按钮文本
     */
    private String buttonText(int i) {
        if (i == 0) {
            return getString(R.string.upload);
        } else {
            return String.format(getString(R.string.upload_nextstep_num), i);
        }
    }

    /**
     * Flips allSelected and writes it for every position, then recounts. With 5 videos and none
     * ticked, one toggle gives a count of 5 and an enabled white button. A second toggle gives 0
     * and a grey, disabled button.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        updateSelectAllText();

        // fileList is null until the handler has run showVideoList, and select-all stays hidden
        // until then as well.
        if (fileList != null) {
            for (int i = 0; i < fileList.size(); i++) {
                checkedMap.put(i, allSelected);
            }
        }

        int checkedCount = 0;
        for (Boolean b : checkedMap.values()) {
            if (b) {
                checkedCount++;
            }
        }
        if (checkedCount == 0) {
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
        } else {
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColor(R.color.white));
        }
        nextButton.setText(buttonText(checkedCount));
        listAdapter.notifyDataSetChanged();
    }

    public void updateSelectAllText() {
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
                // The keys are positions into fileList, so the ticked files are looked up through
                // the adapter in the map's iteration order.
                for (int index : checkedMap.keySet()) {
                    if (checkedMap.get(index)) {
                        Five_UploadFileInfo fileInfo = (Five_UploadFileInfo) listAdapter.getItem(index);
                        //获取选中文件的集合
                        selectedFiles.add(fileInfo);
                    }
                }

                Intent intent = new Intent(this, Five_MainActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("selectdata", (ArrayList<Five_UploadFileInfo>) selectedFiles);
                intent.putExtra("selectbundle", bundle1);
                // The caller receives the list under "selectdata" inside the "selectbundle" extra,
                // with result code 2205.
                setResult(2205, intent);

                finish();
                overridePreviousTransition();
                break;
            case R.id.tv_upload_all_select:
                toggleSelectAll();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set before anything is released, so a handler message processed during or
        // after this method returns early.
        destroyed = true;
        // 取消正在读取视频的提示信息
        dismissProgressPopup();

        if (fileList != null) {
            fileList.clear();
            fileList = null;
        }
        if (checkedMap != null) {
            checkedMap.clear();
            checkedMap = null;
        }

        // removeCallbacksAndMessages(null) drops any loader message still queued. The loader
        // thread keeps running, and the destroyed flag covers a message it sends after this point.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles one row. Unticking also clears allSelected, so the control offers select-all
        // again.
        if (checkedMap.get(position) == null || !checkedMap.get(position)) {
            checkedMap.put(position, true);
        } else {
            checkedMap.put(position, false);
            allSelected = false;
            updateSelectAllText();
        }

        int checkedCount = 0;
        for (Boolean b : checkedMap.values()) {
            if (b) {
                checkedCount++;
            }
        }
        if (checkedCount == 0) {
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
        } else {
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColor(R.color.white));
        }

        // Ticking the last remaining row switches the control to deselect. For example, with 2
        // videos both ticked, checkedCount is 2, which equals fileList.size().
        if (checkedCount == fileList.size()) {
            allSelected = true;
            updateSelectAllText();
        }

        nextButton.setText(buttonText(checkedCount));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Shows the loading popup anchored to the bottom button while the worker thread is still
        // reading. The handler dismisses it once either loader message arrives.
        if (!videosLoaded) {
            // 用于提示正在读取视频
            showProgressPopup(nextButton, "", 1);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void initView() {
        initViews();
        titleView.setText(R.string.upload_choose_video);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
        listView.setOnItemClickListener(this);
        titleBackView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        // Select-all stays hidden until loading finishes and the handler makes it visible.
        selectAllView.setVisibility(View.GONE);
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_upload, null);
    }
}
