/*
 * Lets the user browse primary storage, tick files and pass them to UploadComponent for upload
 * into the folder received as destParentItem. initView reads the destination, then initViews finds
 * the views and loads the storage root through loadDirectory, which lists entries, puts
 * directories first and binds FileListAdapter. Ticks live in checkedMap keyed by list position, so
 * every directory change (folder click or back press) clears it and resets the select-all flag and
 * the next-step button. The next-step click turns ticked positions into selectedFiles and calls
 * startUpload, whose listener shows a loading dialog and closes the screen when the upload
 * completes.
 */
package com.lanmeto.anyshare.file.ui.upload;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.global.UploadListItem;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.ANDocInfo;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.StorageUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.download.UploadComponent;
import com.lanmeto.modulebase.listener.ContinueListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 上传文件，获取本地文件。
 */
@Route(path = "/file/UploadFileActivity")
public class UploadFileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;

    private TextView titleTv;
    private RelativeLayout titleBackLayout;
    private Button nextButton;
    private ASTextView selectAllTv;
    private FileListAdapter adapter;
    /**
     * Mirrors the select-all label: flipped by toggleSelectAll, set true in onItemClick once every
     * file is ticked, and reset to false on a directory change or when a file is unticked.
     */
    private boolean allSelected = false;
    /**
     * Maps a position in currentFiles to its tick state; only file positions are ever put, and a
     * missing key counts as unticked.
     */
    private Map<Integer, Boolean> checkedMap;
    /**
     * The list on screen, directories first; the adapter reads this field directly, so swapping
     * the list and calling notifyDataSetChanged redraws the rows.
     */
    private ArrayList<UploadFileInfo> currentFiles;
    /**
     * Entry whose path is being shown; onBackPressed walks this path up one level at a time.
     */
    private ANDocInfo currentDir;

    private Map<String, ArrayList<UploadFileInfo>> categorizedFiles;
    private ANObjectItem destParentItem;
    private ArrayList<UploadFileInfo> selectedFiles;

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_upload, null);
    }

    @Override
    public void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Stays null when the intent has no extras; it is passed unchanged to the upload call.
            destParentItem = (ANObjectItem) bundle.getSerializable("destParentItem");
        }
        initViews();
        titleTv.setText(R.string.upload_choose_file);

        listView.setOnItemClickListener(this);

        titleBackLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Stays disabled until at least one file is ticked.
        nextButton.setEnabled(false);
        selectAllTv.setOnClickListener(this);
        nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
    }

    /**
     * @Description 初始化数据
     */
    @SuppressLint("UseSparseArrays")
    private void initViews() {
        checkedMap = new HashMap<Integer, Boolean>();
        adapter = new FileListAdapter();
        selectedFiles = new ArrayList<>();

        nextButton = (Button) findViewById(R.id.upload_btn_nextstep);
        listView = (ListView) findViewById(R.id.upload_listview);
        titleTv = (TextView) findViewById(R.id.upload_activity_title_tv);
        selectAllTv = (ASTextView) findViewById(R.id.tv_upload_all_select);
        titleBackLayout = (RelativeLayout) findViewById(R.id.upload_activity_title_back);

        currentDir = new ANDocInfo();
        currentDir.path = StorageUtil.getPrimaryStoragePath();
        // In this class isEncrypted is the directory flag, so the storage root is treated as a
        // folder.
        currentDir.isEncrypted = true;
        loadDirectory(currentDir.path);
    }

    /**
     * @Description 过滤器，过滤出相应的文件分类。
     */
    private Map<String, ArrayList<UploadFileInfo>> categorizeFiles(String path) throws Exception {
        Map<String, ArrayList<UploadFileInfo>> map = new HashMap<String, ArrayList<UploadFileInfo>>();
        ArrayList<UploadFileInfo> o_files = new ArrayList<UploadFileInfo>();
        ArrayList<UploadFileInfo> w_files = new ArrayList<UploadFileInfo>();
        ArrayList<UploadFileInfo> p_files = new ArrayList<UploadFileInfo>();
        ArrayList<UploadFileInfo> e_files = new ArrayList<UploadFileInfo>();
        ArrayList<UploadFileInfo> d_files = new ArrayList<UploadFileInfo>();
        ArrayList<UploadFileInfo> t_files = new ArrayList<UploadFileInfo>();
        File f = new File(path);
        // File.listFiles returns null when the path is not a readable directory; the empty map
        // then yields an empty list, and loadDirectory shows the empty-folder toast.
        if (f.listFiles() == null) {
            return map;
        }
        for (File file : f.listFiles()) {
            ANDocInfo info = new ANDocInfo();
            info.path = file.getAbsolutePath();
            info.name = file.getName();
            info.size = file.length();
            if (file.isDirectory()) {
                // pageCount carries the drawable resource id that getView uses as the row icon.
                info.pageCount = R.drawable.directory_normal;
                info.isEncrypted = true;
            } else {
                info.pageCount = SdcardFileUtil.getFileDrawable(info.name, false);
                info.isEncrypted = false;
            }
            // Matching ignores case, so "Plan.XLSX" lands in the excel bucket; directories are
            // bucketed by name as well, which does not matter because loadDirectory merges every
            // bucket.
            String ext = SdcardFileUtil.getExtensionName(info.name);
            if (ext == null) {
                o_files.add(info);
            } else if ((ext.compareToIgnoreCase("doc") == 0) || (ext.compareToIgnoreCase("docx") == 0)) {
                w_files.add(info);
            } else if ((ext.compareToIgnoreCase("xls") == 0) || (ext.compareToIgnoreCase("xlsx") == 0)) {
                e_files.add(info);
            } else if ((ext.compareToIgnoreCase("ppt") == 0) || (ext.compareToIgnoreCase("pptx") == 0)) {
                p_files.add(info);
            } else if ((ext.compareToIgnoreCase("pdf") == 0)) {
                d_files.add(info);
            } else if (ext.compareToIgnoreCase("txt") == 0) {
                t_files.add(info);
            } else {
                o_files.add(info);
            }
        }
        // All six keys are present after any listing that reaches this point, even when their
        // lists are empty.
        map.put("word", w_files);
        map.put("excel", e_files);
        map.put("ppt", p_files);
        map.put("pdf", d_files);
        map.put("txt", t_files);
        map.put("other", o_files);
        return map;
    }

    /**
     * @param path 文件路径
     * @Description 获取这个路径下的文件，文件夹排在前面，显示到界面上。
     */
    private void loadDirectory(String path) {
        try {
            // On an exception, currentFiles and the list view keep the previous directory's
            // contents.
            categorizedFiles = categorizeFiles(path);
        } catch (Exception e) {
            return;
        }
        // "all" builds a new list, so clearing it below leaves the lists in categorizedFiles
        // untouched; bucket order follows HashMap iteration, so entries are not sorted by name.
        currentFiles = filterByType(categorizedFiles, "all");

        List<ANDocInfo> folderList = new ArrayList<ANDocInfo>();
        List<ANDocInfo> fileList = new ArrayList<ANDocInfo>();
        for (int i = 0; i < currentFiles.size(); i++) {
            ANDocInfo docInfo = (ANDocInfo) currentFiles.get(i);
            if (docInfo.isEncrypted) {
                folderList.add(docInfo);
            } else {
                fileList.add(docInfo);
            }
        }

        // Rebuilding keeps the relative order inside each group, e.g. [a.txt, docs, b.pdf] becomes
        // [docs, a.txt, b.pdf].
        currentFiles.clear();
        currentFiles.addAll(folderList);
        currentFiles.addAll(fileList);

        // The adapter is attached only for a non-empty list; because getCount reads currentFiles,
        // the callers' notifyDataSetChanged later shows whichever list is current.
        if (currentFiles.size() > 0) {
            listView.setAdapter(adapter);
        } else {
            ToastUtils.showMessage(getString(R.string.toast_dir_empty));
        }
    }

    /**
     * @Description 点击全选，或者取消全选
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        updateSelectAllText();
        // Only file rows are written, so folders never get ticked; with two folders then three
        // files, keys 2, 3 and 4 are set.
        for (int i = 0; i < currentFiles.size(); i++) {
            if (!((ANDocInfo) currentFiles.get(i)).isEncrypted)
                checkedMap.put(i, allSelected);
        }
        int checkedNum = 0;
        // Unticked entries stay in the map as false, so only true values are counted.
        for (Boolean value : checkedMap.values()) {
            if (value)
                checkedNum++;
        }
        if (0 == checkedNum) {
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
        } else {
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColor(R.color.white));
        }
        // For three ticked files this formats upload_nextstep_num with "3"; zero gives the plain
        // upload label.
        nextButton.setText(getNextStepText(checkedNum));
        adapter.notifyDataSetChanged();
    }

    /**
     * @Description 更改全选的文字内容
     */
    public void updateSelectAllText() {
        if (allSelected) {
            selectAllTv.setText(R.string.file_all_deselect);
        } else {
            selectAllTv.setText(R.string.file_all_select);
        }
    }

    /**
     * @Description 不在根目录时返回上一级目录，在根目录时关闭页面。
     */
    @Override
    public void onBackPressed() {
        try {
            // An exact string comparison with the primary storage path decides whether the user is
            // at the root.
            if (currentDir.path.compareTo(StorageUtil.getPrimaryStoragePath()) == 0) {
                super.onBackPressed();
                finish();
                overridePreviousTransition();
            } else {
                File f = new File(currentDir.path);
                // checkedMap is cleared below because its positions referred to the old list.
                currentDir.path = f.getParent();
                checkedMap.clear();
                nextButton.setText(getNextStepText(0));
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
                allSelected = false;
                updateSelectAllText();
                loadDirectory(currentDir.path);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            finish();
            overridePreviousTransition();
        }
    }

    /**
     * @Description 单击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_activity_title_back:
                nextButton.setText(getNextStepText(0));
                // onBackPressed clears the map again when it moves up a level.
                if (!ListUtils2.isEmpty(checkedMap))
                    checkedMap.clear();
                // At the root this finishes the activity, and the lines below still run
                // afterwards.
                onBackPressed();
                allSelected = false;
                updateSelectAllText();
                break;
            case R.id.upload_btn_nextstep:
                // The list is reused across clicks and cleared first, so repeated clicks do not
                // add the same files twice.
                if (!CommonUtils.isNullOrEmpty(selectedFiles))
                    selectedFiles.clear();
                // Keys are positions in currentFiles, turned into entries via adapter.getItem;
                // HashMap key order means selectedFiles need not follow screen order.
                for (Integer key : checkedMap.keySet()) {
                    if (checkedMap.get(key)) {
                        UploadFileInfo selected = (UploadFileInfo) adapter.getItem(key);
                        selectedFiles.add(selected);
                    }
                }
                startUpload(destParentItem, selectedFiles);
                break;
            case R.id.tv_upload_all_select:
                toggleSelectAll();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops cached images and the file lists before the activity goes away.
        imageLoader.clearMemoryCache();
        if (checkedMap != null) {
            checkedMap.clear();
            checkedMap = null;
        }
        if (categorizedFiles != null) {
            categorizedFiles.clear();
            categorizedFiles = null;
        }
        if (currentFiles != null) {
            currentFiles.clear();
            currentFiles = null;
        }
        super.onDestroy();
    }

    /**
     * @Description listView列表点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (currentFiles == null) {
            return;
        } else if (currentFiles.size() == 0) {
            return;
        }
        // The ListView position equals the currentFiles index because the adapter serves that list
        // directly.
        ANDocInfo info = (ANDocInfo) currentFiles.get(position);
        if ("".equals(info.path)) {
            return;
        }
        // A folder click opens it, and every tick and the button state are reset since positions
        // now refer to the new list.
        if (info.isEncrypted) {
            currentDir = info;
            nextButton.setText(getNextStepText(0));
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
            checkedMap.clear();
            loadDirectory(info.path);
            adapter.notifyDataSetChanged();
            allSelected = false;
            updateSelectAllText();
        } else {
            // Toggles the tick; unticking any file also turns select-all off.
            if ((checkedMap.get(position) != null) && (checkedMap.get(position) == true)) {
                checkedMap.put(position, false);
                allSelected = false;
                updateSelectAllText();
            } else {
                checkedMap.put(position, true);
            }
            int checkedNum = 0;
            for (Boolean value : checkedMap.values()) {
                if (value)
                    checkedNum++;
            }
            if (0 == checkedNum) {
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
            } else {
                nextButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.white));
            }
            int displayedFiles = 0;
            // Counts only non-directory rows; with two files both ticked, 2 equals 2 and the label
            // switches to deselect.
            for (ANDocInfo doc : (ArrayList<ANDocInfo>) (ArrayList) currentFiles) {
                if (!doc.isEncrypted) {
                    displayedFiles++;
                }
            }
            // This check only turns select-all on; turning it off happens in the untick branch
            // above.
            if (checkedNum == displayedFiles) {
                allSelected = true;
                updateSelectAllText();
            }
            nextButton.setText(getNextStepText(checkedNum));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @Description listView的自定义适配器
     */
    class FileListAdapter extends BaseAdapter {
        // 要显示的数据数目

        @Override
        public int getCount() {
            return currentFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return currentFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UploadListItem item = null;
            // Reuses a recycled row when the ListView offers one, otherwise builds a new
            // UploadListItem.
            if (convertView == null) {
                item = new UploadListItem(activityContext);
                item.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
            } else {
                item = (UploadListItem) convertView;
            }

            ANDocInfo currentFile = (ANDocInfo) currentFiles.get(position);
            item.titleView.setText(currentFile.name);
            item.setItemPath(currentFile.path);

            // Folders get a hidden checkbox and a blank size line; files show their formatted
            // size.
            item.checkBoxHidden = currentFile.isEncrypted;
            if (item.checkBoxHidden) {
                item.infoView.setText("");
                item.checkBox.setVisibility(View.GONE);
            } else {
                item.infoView.setText(SdcardFileUtil.FormetFileSize(currentFile.size));
                item.checkBox.setVisibility(View.VISIBLE);
            }
            item.fileImage.setImageResource(currentFile.pageCount);

            item.selectMode = true;
            // The checkbox is made non-focusable and disabled so the row click reaches
            // onItemClick, which owns the tick state; setChecked just reflects checkedMap.
            item.checkBox.setFocusable(false);
            item.checkBox.setEnabled(false);
            item.setChecked(checkedMap.get(position) != null ? checkedMap.get(position) : false);
            return item;
        }
    }

    /**
     * @param categorizedFiles 文件列表
     * @param type             文件类型
     * @Description 文件分类
     */
    private ArrayList<UploadFileInfo> filterByType(Map<String, ArrayList<UploadFileInfo>> categorizedFiles,
                                                   String type) {
        ArrayList<UploadFileInfo> files = new ArrayList<UploadFileInfo>();
        if (type.equals("all")) {
            for (Map.Entry<String, ArrayList<UploadFileInfo>> entry : categorizedFiles.entrySet()) {
                files.addAll(entry.getValue());
            }
        } else {
            // Returns the map's own list, not a copy, or null for a key the map lacks.
            files = categorizedFiles.get(type);
        }
        return files;
    }

    /**
     * @param destParentItem 目标父目录
     * @param files          待上传的文件
     * @Description 上传接口
     */
    private void startUpload(ANObjectItem destParentItem, ArrayList<UploadFileInfo> files) {
        // onError only hides the dialog, leaving the screen and the ticks as they were; onComplete
        // also closes the screen.
        UploadComponent.upload(this, destParentItem, files, new ContinueListener() {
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

    /**
     * @param checkedNum checkbox数量
     * @Description 点击事件结束以后，当前按钮上显示的文字
     */
    private String getNextStepText(int checkedNum) {
        // Zero ticks give the plain upload label; otherwise the count is formatted into
        // upload_nextstep_num.
        if (0 == checkedNum) {
            return getString(R.string.upload);
        } else {
            return String.format(getString(R.string.upload_nextstep_num), checkedNum + "");
        }
    }
}
