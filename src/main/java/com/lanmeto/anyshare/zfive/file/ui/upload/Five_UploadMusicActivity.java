/*
 * Lets the user pick audio files from the device media store and returns the picks to the caller
 * as an activity result. initView calls initViews, which builds the adapter and selection state
 * and then loads the list on the main thread through loadAudioFiles. The adapter is attached only
 * when at least one file was found. checkedMap, keyed by list position, is the one selection
 * record shared by the adapter, the row click handler and the select-all toggle, and each change
 * recounts it to set the bottom button's label and enabled state. Pressing that button gathers the
 * ticked entries into a serializable list, sets result code 2204 and finishes.
 */
package com.lanmeto.anyshare.zfive.file.ui.upload;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.Five_UploadListItem;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.bean.upload.Five_ANAudioInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Five_UploadMusicActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private Button nextButton;
    private List<Five_UploadFileInfo> fileList;
    /**
     * Selection state by list position. A missing key counts as unchecked, so the map only gains
     * entries as rows are tapped or select-all is used.
     */
    private Map<Integer, Boolean> checkedMap;
    private MusicAdapter listAdapter;
    private List<Five_UploadFileInfo> selectedFiles;
    private TextView titleView;
    // 标题返回按钮
    private RelativeLayout titleBackView;
    /**
     * True when the select-all control currently offers "deselect". It is flipped by the toggle,
     * cleared by unticking a row, and set again when a row click ticks every file.
     */
    private boolean allSelected;
    private Five_ASTextView selectAllView;

    /**
     * 加载音频文件
     *
     * @throws Exception
     */
    private ArrayList<Five_UploadFileInfo> loadAudioFiles() throws Exception {
        String[] selectFields = {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE
        };

        // 通过内容提供者获取外部存储中的资源文件
        Cursor cur = activityContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                                selectFields, null, null, null);
        ArrayList<Five_UploadFileInfo> files = new ArrayList<Five_UploadFileInfo>();
        try {

        // Each cursor row becomes one audio info object: DATA goes into fileName, DISPLAY_NAME
        // into filePath and MIME_TYPE into album, so getView later shows filePath as the row
        // title.
        if (cur.moveToFirst()) {
            do {
                Five_ANAudioInfo addFile = new Five_ANAudioInfo();

                addFile.fileName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                addFile.album = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                addFile.filePath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                addFile.fileSize = (int) cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                files.add(addFile);
            } while (cur.moveToNext());
        }
        } finally {
            // The finally block closes the cursor even when a column lookup throws, and the
            // exception still propagates to showFileList.
            if (cur != null) {
                cur.close();
            }
        }

        return files;
    }

    @SuppressLint("UseSparseArrays")
    private void initViews() {
        checkedMap = new HashMap<Integer, Boolean>();
        listAdapter = new MusicAdapter();
        selectedFiles = new ArrayList<Five_UploadFileInfo>();
        listView = (ListView) findViewById(R.id.upload_listview);
        nextButton = (Button) findViewById(R.id.upload_btn_nextstep);
        titleView = (TextView) findViewById(R.id.upload_activity_title_tv);
        selectAllView = (Five_ASTextView) findViewById(R.id.tv_upload_all_select);
        titleBackView = (RelativeLayout) findViewById(R.id.upload_activity_title_back);
        showFileList();
    }

    private void showFileList() {
        // On any loading exception this returns without attaching the adapter and leaves fileList
        // null, which is why toggleSelectAll checks fileList for null.
        try {
            fileList = loadAudioFiles();
        } catch (Exception e) {
            return;
        }
        // With an empty result no adapter is set, so the list stays blank and no row click can
        // reach onItemClick, which reads fileList.size().
        if (fileList.size() > 0) {
            listView.setAdapter(listAdapter);
        } else {
            ToastUtils2.showToast(this, getString(R.string.toast_music_empty));
        }
    }

    /**
     * 得到底部按钮文本
     */
    private String buttonText(int i) {
        // For example, 0 gives the plain upload label, and 3 gives upload_nextstep_num formatted
        // with 3.
        if (i == 0) {
            return getString(R.string.upload);
        } else {
            return String.format(getString(R.string.upload_nextstep_num), i);
        }
    }

    class MusicAdapter extends BaseAdapter {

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
            // keep a reused row from showing an earlier file's text or tick.
            if (convertView == null) {
                item = new Five_UploadListItem(activityContext);
                item.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                                                               ListView.LayoutParams.MATCH_PARENT));
            }

            else
                item = (Five_UploadListItem) convertView;

            Five_UploadFileInfo file = (Five_ANAudioInfo) fileList.get(position);
            item.titleView.setText(file.filePath);
            item.infoView.setText(FileCacheManager.formatFileSizeDecimal(file.fileSize));
            item.setItemPath(file.fileName);
            item.selectable = false;
            item.fileImage.setImageResource(R.drawable.icon_audio);

            // With the checkbox neither focusable nor clickable, taps on the row reach the
            // ListView's item listener, which owns the tick state in checkedMap.
            item.checkBox.setFocusable(false);
            item.checkBox.setClickable(false);
            // A null entry means the row was never touched, so it shows unchecked.
            item.setChecked(checkedMap.get(position) == null ? false : checkedMap.get(position));
            return item;
        }

    }

    /**
     * Flips allSelected, writes it for every position, then recounts. With 4 files and one already
     * ticked, the first toggle ticks all four and the button shows 4. The next toggle unticks all,
     * giving 0 and a disabled grey button.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        updateSelectAllText();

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
        // Redraws the visible rows so their checkboxes follow checkedMap.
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
                // The keys are positions into fileList, so the map and the list must stay in step.
                // Files are added in the map's iteration order, not in the order they were tapped.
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
                // with result code 2204.
                setResult(2204, intent);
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
        imageLoader.clearMemoryCache();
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

        // Ticking the last remaining row switches the control to deselect. For example, with 3
        // files and rows 0, 1 and 2 ticked, checkedCount is 3, which equals the size.
        if (checkedCount == fileList.size()) {
            allSelected = true;
            updateSelectAllText();
        }

        nextButton.setText(buttonText(checkedCount));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        initViews();
        titleView.setText(R.string.upload_choose_audio);
        nextButton.setOnClickListener(this);
        // The button starts disabled and grey until the first row is ticked.
        nextButton.setEnabled(false);
        nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
        listView.setOnItemClickListener(this);
        titleBackView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_upload, null);
    }
}
