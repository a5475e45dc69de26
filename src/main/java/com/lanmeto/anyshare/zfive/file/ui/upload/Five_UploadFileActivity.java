/*
 * Lets the user browse directories from the primary storage volume downward and pick files to hand
 * back to the calling screen. initView calls initViews, which loads the volume root through
 * loadDirectory; loadDirectory groups entries with groupFilesByType, flattens them with
 * getFilesOfType, puts folders first and leaves the result in fileList for the inner adapter. A
 * row tap either descends into a folder or toggles a file in checkedMap, which is keyed by list
 * position and so is cleared whenever the shown directory changes. The upload button collects the
 * checked rows into selectedFiles and returns them in the result Intent with code 2202.
 */
package com.lanmeto.anyshare.zfive.file.ui.upload;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.Toast;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.Five_UploadListItem;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.bean.upload.Five_ANDocInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description :文件上传界面
 */
public class Five_UploadFileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private TextView titleView;
    private ListView listView;
    private FileListAdapter adapter; //文件列表的适配器
    private Button nextButton; //上传按钮
    private RelativeLayout titleBackLayout; //返回按钮
    /**
     * Holds the directory now shown; its fileName carries the absolute path, and onBackPressed
     * compares it with the volume root to decide whether to leave or go up one level.
     */
    private Five_ANDocInfo currentDir; //当前的目录

    /**
     * True after a select-all; a single deselect resets it, and onItemClick sets it again once
     * every file row is checked.
     */
    private boolean allSelected; // 是否全选
    private Five_ASTextView selectAllView;

    /**
     * Maps a row position in fileList to its checked state; folder rows never get an entry, and a
     * missing key counts as unchecked in getView and onItemClick.
     */
    private Map<Integer, Boolean> checkedMap; //选中列表

    private Map<String, List<Five_UploadFileInfo>> groupedFiles; //按类型分组的文件列表
    private List<Five_UploadFileInfo> fileList; //文件列表
    /**
     * Rebuilt on each upload click from the true entries of checkedMap, then sent back as an
     * ArrayList.
     */
    private List<Five_UploadFileInfo> selectedFiles; //已选中的文件列表

    /**
     * Must run before initView registers listeners, because it creates checkedMap and the adapter
     * and loads the first directory.
     */
    @SuppressLint("UseSparseArrays")
    private void initViews() {
        checkedMap = new HashMap<Integer, Boolean>();

        adapter = new FileListAdapter();
        selectedFiles = new ArrayList<Five_UploadFileInfo>();

        nextButton = (Button) findViewById(R.id.upload_btn_nextstep);
        listView = (ListView) findViewById(R.id.upload_listview);
        titleView = (TextView) findViewById(R.id.upload_activity_title_tv);
        selectAllView = (Five_ASTextView) findViewById(R.id.tv_upload_all_select);
        titleBackLayout = (RelativeLayout) findViewById(R.id.upload_activity_title_back);

        // The root entry has its encrypted flag set to true, the same flag groupFilesByType sets
        // on folders.
        currentDir = new Five_ANDocInfo();
        currentDir.fileName = StorageUtils.getPrimaryVolumePath(activityContext);
        currentDir.encrypted = true;
        loadDirectory(currentDir.fileName);
    }

    /**
     * In each entry, fileName gets the absolute path, filePath the bare name, pageCount an icon
     * resource id and encrypted marks a directory; the rest of the class reads these fields with
     * exactly those meanings.
     */
    private  Map<String, List<Five_UploadFileInfo>> groupFilesByType(String directoryPath) throws Exception {
        Map<String, List<Five_UploadFileInfo>> fileGroups = new HashMap<>();
        List<Five_UploadFileInfo> other = new ArrayList<Five_UploadFileInfo>();
        List<Five_UploadFileInfo> word = new ArrayList<Five_UploadFileInfo>();
        List<Five_UploadFileInfo> ppt = new ArrayList<Five_UploadFileInfo>();
        List<Five_UploadFileInfo> excel = new ArrayList<Five_UploadFileInfo>();
        List<Five_UploadFileInfo> pdf = new ArrayList<Five_UploadFileInfo>();
        List<Five_UploadFileInfo> txt = new ArrayList<Five_UploadFileInfo>();

        File dir = new File(directoryPath);
        File[] subFiles = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; the map then comes
        // back with no keys, so getFilesOfType yields an empty list and loadDirectory shows the
        // empty-directory toast.
        if (subFiles == null) {
            return fileGroups;
        }
        Five_ANDocInfo anDocInfo;
        String extensionName;
        for (File subFile : dir.listFiles()) {
            anDocInfo = new Five_ANDocInfo();
            anDocInfo.fileName = subFile.getAbsolutePath();
            anDocInfo.filePath = subFile.getName();
            anDocInfo.fileSize = subFile.length();

            if (subFile.isDirectory()) {
                anDocInfo.pageCount = R.drawable.directory_normal; // 文件夹
                anDocInfo.encrypted = true;
            } else {
                anDocInfo.pageCount = FileCacheManager.getFileIconResId(anDocInfo.fileName, false); // 文件
                anDocInfo.encrypted = false;
            }

            // Matching ignores case, so "Report.DOCX" lands in word; directories are classified by
            // the same rule, so a folder without an extension goes to other.
            extensionName = FileCacheManager.getFileExtension(anDocInfo.fileName);
            if (extensionName == null) {
                other.add(anDocInfo);
            } else if (extensionName.compareToIgnoreCase("doc") == 0
                    || extensionName.compareToIgnoreCase("docx") == 0) {
                word.add(anDocInfo);
            } else if (extensionName.compareToIgnoreCase("xls") == 0
                    || extensionName.compareToIgnoreCase("xlsx") == 0) {
                excel.add(anDocInfo);
            } else if (extensionName.compareToIgnoreCase("ppt") == 0
                    || extensionName.compareToIgnoreCase("pptx") == 0) {
                ppt.add(anDocInfo);
            } else if (extensionName.compareToIgnoreCase("pdf") == 0) {
                pdf.add(anDocInfo);
            } else if (extensionName.compareToIgnoreCase("txt") == 0) {
                txt.add(anDocInfo);
            } else {
                other.add(anDocInfo);
            }
        }
        // The six keys are added even when a group is empty.
        fileGroups.put("word", word);
        fileGroups.put("excel", excel);
        fileGroups.put("ppt", ppt);
        fileGroups.put("pdf", pdf);
        fileGroups.put("txt", txt);
        fileGroups.put("other", other);
        return fileGroups;
    }

    /**
     * If grouping throws, the method returns early and leaves groupedFiles, fileList and the list
     * view as they were.
     */
    private void loadDirectory(String filePath) {
        try {
            groupedFiles = groupFilesByType(filePath);
        } catch (Exception e) {
            return;
        }
        // With "all", groups are joined in HashMap iteration order, so files of different types
        // are not in any fixed sequence.
        fileList = getFilesOfType(groupedFiles, "all");

        // 文件夹排在文件前面
        List<Five_ANDocInfo> folders = new ArrayList<>();
        List<Five_ANDocInfo> files = new ArrayList<>();
        Five_ANDocInfo tempInfo;
        for(int i = 0 ; i < fileList.size() ; i++){
            tempInfo = (Five_ANDocInfo) fileList.get(i);
            if(tempInfo.encrypted)
                folders.add(tempInfo);
            else
                files.add(tempInfo);
        }

        // Reordering in place keeps the same list object the adapter reads, so callers only need
        // notifyDataSetChanged. Example: entries [a.pdf, docs, b.txt, pics] become [docs, pics,
        // a.pdf, b.txt] in the order they were appended.
        fileList.clear();
        fileList.addAll(folders);
        fileList.addAll(files);

        // The adapter is attached only when there is something to show; on an empty directory the
        // toast appears instead.
        if (fileList.size() > 0) {
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(this, getString(R.string.toast_dir_empty), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 控制全选的顺序，先把符合要求的值放入maps中，再通知适配器刷新数据进行视图的刷新
     */
    public void toggleSelectAll() {
        allSelected = !allSelected; // 反转变量
        updateSelectAllText();
        // Folder rows get no entry, so the count below covers only files; entries for positions
        // already in the map are overwritten with the new state.
        for (int i = 0; i < fileList.size(); i++) {
            // 屏蔽文件夹
            if (!((Five_ANDocInfo) fileList.get(i)).encrypted)
                checkedMap.put(i, allSelected);
        }

        // 遍历checkedMap,把选中的数量拿出来
        int selectedCount = 0;
        for (Boolean isSelected : checkedMap.values()) {
            if (isSelected) {
                selectedCount++;
            }
        }
        // 上传按钮文字要根据选中的数量进行更改
        if (selectedCount == 0) {
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
        } else {
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColor(R.color.white));
        }

        nextButton.setText(buildNextButtonText(selectedCount));
        // Refreshing once after the whole map is written redraws every checkbox in one pass.
        adapter.notifyDataSetChanged(); // 遍历完后再刷新，为了保证全選的效果
    }

    /**
     * 更新全选/全取消的文本
     */
    public void updateSelectAllText() {
        if (allSelected)
            selectAllView.setText(R.string.file_all_deselect);
        else
            selectAllView.setText(R.string.file_all_select);
    }

    /**
     * Leaves the screen only at the volume root; anywhere else it moves currentDir to its parent,
     * resets selection state and button, and reloads the list.
     */
    @Override
    public void onBackPressed() {
        try {
            if (currentDir.fileName.compareTo(StorageUtils.getPrimaryVolumePath(activityContext)) == 0) {
                super.onBackPressed();
                finish();
                overridePreviousTransition();
                return;
            }
            // Selection must be reset here because checkedMap keys are positions in the old
            // listing and would mark the wrong rows in the parent.
            File file = new File(currentDir.fileName);
            currentDir.fileName = file.getParent();
            checkedMap.clear();
            nextButton.setText(buildNextButtonText(0));
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
            allSelected = false;
            updateSelectAllText();
            loadDirectory(currentDir.fileName);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            finish();
            overridePreviousTransition();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_activity_title_back: // 返回按钮
                nextButton.setText(buildNextButtonText(0));
                if (!ListUtils2.isEmpty(checkedMap)) {
                    checkedMap.clear();
                }
                // onBackPressed may finish the activity; the two lines after it still run and
                // reset the select-all label.
                onBackPressed();
                allSelected = false;
                updateSelectAllText();
                break;

            case R.id.upload_btn_nextstep: // 上传按钮
                if (!ListUtils2.isEmpty(selectedFiles)) {
                    selectedFiles.clear();
                }
                // Each true entry maps back to a row through adapter.getItem, which reads
                // fileList, so the positions must belong to the listing still shown.
                for (int position : checkedMap.keySet()) {
                    if (checkedMap.get(position)) {
                        Five_UploadFileInfo selectedFile = (Five_UploadFileInfo) adapter.getItem(position);
                        selectedFiles.add(selectedFile);
                    }
                }
                Intent intent = new Intent(Five_UploadFileActivity.this, Five_MainActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("selectdata", (ArrayList<Five_UploadFileInfo>) selectedFiles);
                intent.putExtra("selectbundle", bundle1);
                // The result is set before finish so the caller receives it; the list sits under
                // key "selectdata" inside the bundle stored as "selectbundle".
                setResult(2202, intent);
                finish();
                break;

            case R.id.tv_upload_all_select: // 选择/取消按钮
                toggleSelectAll();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // imageLoader comes from BaseActivity; its memory cache is cleared together with the file
        // state dropped below.
        imageLoader.clearMemoryCache();

        if (checkedMap != null) {
            checkedMap.clear();
            checkedMap = null;
        }

        if (groupedFiles != null) {
            groupedFiles.clear();
            groupedFiles = null;
        }

        if (fileList != null) {
            fileList.clear();
            fileList = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fileList == null) {
            return;
        }

        if(fileList.size() == 0){
            return;
        }

        // The position indexes fileList directly, matching the adapter, which returns fileList
        // items for the same positions.
        Five_ANDocInfo file = (Five_ANDocInfo) fileList.get(position);
        if ("".equals(file.fileName)) { // 无法准确读取文件路径
            return;
        }

        // A tap on a folder switches to it and resets button, map and select-all state the same
        // way onBackPressed does.
        if (file.encrypted) {  //文件夹
            currentDir = file;
            nextButton.setText(buildNextButtonText(0));
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
            checkedMap.clear();
            loadDirectory(currentDir.fileName);
            adapter.notifyDataSetChanged();
            allSelected = false;
            updateSelectAllText();
        } else { //文件
            // A null entry means the row was never touched and counts as unchecked, so the first
            // tap selects it.
            if (checkedMap.get(position) == null || !checkedMap.get(position)) {
                checkedMap.put(position, true);
            } else {
                checkedMap.put(position, false);
                allSelected = false;
                updateSelectAllText();
            }
            // 遍历checkedMap得到选中的数量
            int selectedCount = 0;
            for (Boolean isSelected : checkedMap.values()) {
                if (isSelected) {
                    selectedCount++;
                }
            }

            // 上传按钮文字要根据选中的数量进行更改
            if (selectedCount == 0) {
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
            } else {
                nextButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.white));
            }

            //检测是否选中了全部文件，若全部选中，则全选状态被改变
            int fileCount = 0;
            for (Five_ANDocInfo fileInfo : (List<Five_ANDocInfo>) (List) fileList){
                if (!fileInfo.encrypted)
                    fileCount++;
            }
            if (selectedCount == fileCount){
                allSelected = true;
                updateSelectAllText();
            }
            nextButton.setText(buildNextButtonText(selectedCount));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        initViews();
        titleView.setText(R.string.upload_choose_file);

        listView.setOnItemClickListener(this);
        titleBackLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        selectAllView.setOnClickListener(this);

        nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_upload, null);
    }

    /**
     * 通过文件类型获取相应的列表数据，"all"表示全部
     */
    private List<Five_UploadFileInfo> getFilesOfType(Map<String, List<Five_UploadFileInfo>> groupedFiles, String fileType) {
        List<Five_UploadFileInfo> files = new ArrayList<Five_UploadFileInfo>();
        if (fileType.equals("all")) {
            for (Map.Entry<String, List<Five_UploadFileInfo>> entry : groupedFiles.entrySet()) {
                if ("other".equals(entry.getKey()))
                    files.addAll(entry.getValue());
                else
                    files.addAll(entry.getValue());
            }
        } else {
            // Any key other than "all" returns the stored list itself, or null for a key
            // groupFilesByType never adds.
            files = groupedFiles.get(fileType);
        }
        return files;
    }

    /**
     * 获取NextButtonText
     */
    private String buildNextButtonText(int selectedCount) {
        StringBuilder sb = new StringBuilder();
        String temp;
        // 0 gives the plain upload label; any other count is put into the upload_nextstep_num
        // format, so 3 yields that text with 3 in place.
        if (selectedCount == 0) {
            sb.append(getString(R.string.upload));
        } else {
            temp = String.format(getString(R.string.upload_nextstep_num), selectedCount);
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * Reads fileList and checkedMap from the activity on every call, so it reflects whatever
     * loadDirectory and the click handlers last wrote.
     */
    class FileListAdapter extends BaseAdapter {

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
            Five_UploadListItem item;
            // Recycled rows are reused, so every field below is set again on each call to clear
            // values from the previous position.
            if (convertView == null) {
                item = new Five_UploadListItem(activityContext);
                item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                item = (Five_UploadListItem) convertView;
            }

            Five_ANDocInfo file = (Five_ANDocInfo) fileList.get(position);
            item.titleView.setText(file.filePath);
            item.setItemPath(file.fileName);

            // selectable takes the folder flag, so folders show no size and no checkbox while
            // files show both.
            item.selectable = file.encrypted;
            if (item.selectable) {
                item.infoView.setText("");
                item.checkBox.setVisibility(View.GONE);
            } else {
                item.infoView.setText(FileCacheManager.formatFileSizeDecimal(file.fileSize));
                item.checkBox.setVisibility(View.VISIBLE);
            }

            item.fileImage.setImageResource(file.pageCount);
            item.checkMode = true;
            // The checkbox is neither focusable nor enabled, so a tap on it reaches the list's
            // item click and checkedMap stays the only place a row's state changes.
            item.checkBox.setFocusable(false);
            item.checkBox.setEnabled(false);
            item.setChecked(checkedMap.get(position) != null ? checkedMap.get(position) : false);
            return item;
        }
    }
}
