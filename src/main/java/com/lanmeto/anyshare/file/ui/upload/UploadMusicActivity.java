/*
 * Lets the user pick audio files found in the device's media store and passes the checked ones to
 * UploadComponent for upload into the folder given by the "destParentItem" extra. initView reads
 * that extra and then calls initViews, which binds the views and loads the list on the calling
 * thread. Row positions index both fileList and checkedMap, which are shared by the item-click
 * handler, the select-all toggle, the adapter's rendering and the next-button handler. Every
 * change to the selection recounts the checked entries to enable or disable the next button and
 * set its label. When an upload completes, the activity closes.
 */
package com.lanmeto.anyshare.file.ui.upload;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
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
import com.lanmeto.libcommon.bean.upload.ANAudioInfo;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.download.UploadComponent;
import com.lanmeto.modulebase.listener.ContinueListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Route(path = "/file/UploadMusicActivity")
public class UploadMusicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private Button nextButton;
    private TextView titleView;
    private ASTextView selectAllView;
    private RelativeLayout backView;

    /**
     * Rows in the order the media store returned them; a list position is used directly as the key
     * into checkedMap.
     */
    private ArrayList<UploadFileInfo> fileList;
    /**
     * Maps a row position to its checked state. A position with no entry counts as unchecked, and
     * entries are never removed while the activity is alive, so counting the true values gives the
     * selection size.
     */
    private Map<Integer, Boolean> checkedMap;
    private MusicAdapter adapter;

    private ANObjectItem parentItem;
    /**
     * Sets the select-all label text and the value that toggleSelectAll writes into every
     * position.
     */
    private boolean allSelected;
    private ArrayList<UploadFileInfo> selectedFiles;

    // Reads the audio files of external storage from the media store
    private ArrayList<UploadFileInfo> loadAudioFiles() throws Exception {
        // The loop below reads only DATA (path), MIME_TYPE, DISPLAY_NAME and SIZE from each row.
        String[] projection = new String[]{MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.AudioColumns.SIZE};

        Context context = activityContext;
        ContentResolver contentResolver = context.getContentResolver();
        Uri EXTERNAL_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // With a null selection and null sort order, every audio row is returned in the provider's
        // default order.
        Cursor cursor = contentResolver.query(EXTERNAL_CONTENT_URI, projection, null, null, null);
        ArrayList<UploadFileInfo> audioList = new ArrayList();
        if (cursor == null) {
            return audioList;
        }

        // moveToFirst returns false when there are no rows, so the loop is skipped and an empty
        // list is returned.
        if (cursor.moveToFirst()) {
            do {
                ANAudioInfo audioInfo = new ANAudioInfo();

                // getColumnIndexOrThrow throws if a column is absent, and the throws clause passes
                // that exception on to showAudioList.
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                audioInfo.path = filePath;

                audioInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                audioInfo.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                audioInfo.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                audioList.add(audioInfo);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return audioList;
    }


    /**
     * Suppresses the lint hint that suggests a SparseArray for the Integer-keyed map below.
     */
    @SuppressLint("UseSparseArrays")
    private void initViews() {
        // The map and adapter are created before the list loads so that the click handlers and
        // getView always find them.
        checkedMap = new HashMap();
        adapter = new MusicAdapter();
        selectedFiles = new ArrayList<>();

        listView = (ListView) this.findViewById(R.id.upload_listview);
        nextButton = (Button) findViewById(R.id.upload_btn_nextstep);
        titleView = findViewById(R.id.upload_activity_title_tv);
        selectAllView = this.findViewById(R.id.tv_upload_all_select);
        backView = this.findViewById(R.id.upload_activity_title_back);

        // Runs the media store query on the thread that called initViews.
        showAudioList();
    }


    /**
     * If the query throws, fileList is left empty and no adapter is set. An empty result shows a
     * toast instead of the list.
     */
    private void showAudioList() {
        try {
            fileList = loadAudioFiles();
        } catch (Exception e) {
            fileList = new ArrayList<>();
            return;
        }

        // The adapter is attached only when there are rows, so an empty result leaves the list
        // blank and shows only the toast.
        if (fileList.size() > 0) {
            listView.setAdapter(adapter);
        } else {
            ToastUtils.showMessage(getString(R.string.toast_music_empty));
        }
    }


    /**
     * A count of 0 gives the plain upload label. Otherwise the count is inserted as a string into
     * upload_nextstep_num; for example, 3 selected files put "3" into that format.
     */
    private String nextButtonLabel(int selectedCount) {
        if (selectedCount == 0) {
            return getString(R.string.upload);
        }
        return String.format(getString(R.string.upload_nextstep_num), "" + selectedCount);
    }

    /**
     * Flips allSelected and writes it to positions 0 to size-1. With 5 unchecked files, one call
     * checks all 5, enables the button and shows the count 5; a second call writes false, the
     * count drops to 0 and the button is disabled.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        updateSelectAllLabel();
        for (int i = 0; i < fileList.size(); i++) {
            checkedMap.put(i, allSelected);
        }

        // Counts over the map's values rather than the file list, because only positions that have
        // been touched have entries.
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
        // Redraws the rows so that getView picks up the new checkbox states.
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
                // Builds a fresh list from the true entries. Files are added in the map's key
                // iteration order, which the code does not sort.
                selectedFiles = new ArrayList<>();
                for (int i : checkedMap.keySet()) {
                    if (checkedMap.get(i)) {
                        UploadFileInfo obj = (UploadFileInfo) adapter.getItem(i);
                        selectedFiles.add(obj);
                    }

                }
                // parentItem is null when the activity started without an extras bundle.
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
        imageLoader.clearMemoryCache();

        // The list and map are cleared and set to null here, so any handler that runs after this
        // point would find them null.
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
        // A missing or false entry becomes checked. A true entry becomes unchecked, and since that
        // means not everything is selected, allSelected is cleared and the label updated.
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

        // When the last unchecked row is checked, for example the 3rd of 3 files, count equals the
        // list size and the select-all control switches to its deselect label.
        if (count == fileList.size()) {
            allSelected = true;
            updateSelectAllLabel();
        }

        nextButton.setText(nextButtonLabel(count));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        // With no extras, parentItem stays null and is passed on to the upload as it is.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            parentItem = (ANObjectItem) bundle.getSerializable("destParentItem");
        }
        // Must run before the lines below, because it assigns the view fields they use.
        initViews();

        titleView.setText(R.string.upload_choose_audio);
        nextButton.setOnClickListener(this);
        // The button starts disabled and gray until the first item is checked.
        nextButton.setEnabled(false);
        nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
        listView.setOnItemClickListener(this);
        backView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_upload, null);
    }


    /**
     * Serves fileList rows by position and uses the position as the item id, the same key that
     * checkedMap uses.
     */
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
            UploadListItem listItem;
            if (convertView == null) {
                // Reuses convertView when one is given; the cast is valid because this adapter
                // only ever creates UploadListItem rows.
                listItem = new UploadListItem(activityContext);
                listItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                convertView = listItem;
            } else {
                listItem = (UploadListItem) convertView;
            }

            // The cast holds because loadAudioFiles adds only ANAudioInfo objects.
            ANAudioInfo fileInfo = (ANAudioInfo) fileList.get(position);
            listItem.titleView.setText(fileInfo.name);
            listItem.infoView.setText(SdcardFileUtil.FormetFileSize(fileInfo.size));
            listItem.setItemPath(fileInfo.path);
            listItem.checkBoxHidden = false;
            listItem.fileImage.setImageResource(R.drawable.icon_audio);

            // The checkbox takes no focus or clicks, so a tap on the row reaches onItemClick,
            // which owns the checked state.
            listItem.checkBox.setFocusable(false);
            listItem.checkBox.setClickable(false);
            // A position that has no entry is shown as unchecked.
            listItem.setChecked(checkedMap.get(position) != null ? checkedMap.get(position) : false);

            return convertView;
        }
    }


    /**
     * onStart shows the loading dialog with the uploading text. onError only hides the dialog, so
     * the selection stays and can be sent again. onComplete hides the dialog and closes the
     * activity.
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
