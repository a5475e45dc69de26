/*
 * Lets the user pick the default download folder by browsing the directories under the storage
 * root. The screen starts at the root; tapping a row goes into that folder and back climbs one
 * level until the root, where it closes. The field currentFile holds the folder on screen and is
 * shared by the click handlers, the back logic, the new-folder dialog and the save button.
 * loadDirectory refills fileList with the sorted subfolders of a path, and DirectoryAdapter reads
 * that field each time it draws a row.
 */
package com.lanmeto.anyshare.setting.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.OperationButton;
import com.lanmeto.anyshare.util.FileSortUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.StorageUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.placefile.PlaceFileInfo;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout fields are filled by ViewUtils.inject in createContentView, so they are null until that
 * has run.
 */
public class DefaultDownloadPlaceSetActivity extends BaseActivity {
    @ViewInject(R.id.download_place_activity_title_tv)
    private TextView titleTv;
    @ViewInject(R.id.download_place_set_show_tv)
    private TextView showTv;
    @ViewInject(R.id.download_place_set_listview)
    private ListView listView;
    @ViewInject(R.id.tv_none)
    private ASTextView emptyTv;
    @ViewInject(R.id.download_place_set_operation)
    private OperationButton operationButton;

    /**
     * Holds only subdirectories of the folder on screen; loadDirectory replaces it with a new
     * sorted list on each load.
     */
    private List<PlaceFileInfo> fileList;
    private DirectoryAdapter adapter;
    /**
     * Path and title of the folder on screen; its path is what the save button stores as the
     * download path.
     */
    private PlaceFileInfo currentFile;
    private SdcardFileUtil fileUtil;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_default_download_place_set, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initViews() {
        titleTv.setText(R.string.download_place_set);
        // The path is read once here, so this text does not change while the user browses.
        showTv.setText(String.format(ResourceUtil.getString(R.string.download_place_phone, context), PrefsUtil.getDownloadPath(context)));
        initData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // 应用私有数据目录不可进入
                if (!(StorageUtil.getStorageRootPath(context) + "/Android/data/com.lanmeto.anyshare").equalsIgnoreCase(fileList.get(position).mFilePath)) {
                    currentFile = fileList.get(position);
                    loadDirectory(currentFile.mFilePath);
                }
            }
        });
        // Only the click handler below is shown using the button; positions 0 and 1 are the two
        // actions it reports.
        operationButton.setCopyOrCut(2);
        operationButton.setOperationNavigationClickListener(new OperationButton.OperationButtonClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        // Position 0 opens the dialog that makes a new folder inside the current
                        // one.
                        clearUserDataAndRestart();
                        break;
                    case 1:
                        // Position 1 stores the folder on screen as the download path and closes
                        // the screen.
                        PrefsUtil.setDownloadPath(context, currentFile.mFilePath);
                        finish();
                        finishAnimation();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @SuppressLint("UseSparseArrays")
    private void initData() {
        // All four objects must exist before loadDirectory runs, since it uses fileUtil,
        // currentFile, fileList and adapter.
        fileUtil = new SdcardFileUtil(context);
        currentFile = new PlaceFileInfo();
        fileList = new ArrayList<>();
        adapter = new DirectoryAdapter();
        // Starting at the storage root also makes onBackPressed close the screen on the first back
        // press.
        currentFile.mFilePath = StorageUtil.getStorageRootPath(context);
        loadDirectory(currentFile.mFilePath);
    }

    @OnClick({R.id.download_place_activity_cancel, R.id.download_place_activity_title_back})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.download_place_activity_title_back:
                // The title back arrow goes through the overridden onBackPressed, so it climbs one
                // folder rather than closing.
                onBackPressed();
                break;
            case R.id.download_place_activity_cancel:
                // Cancel calls the base back handling directly, skipping the climb-up logic, so
                // the screen closes from any depth.
                super.onBackPressed();
                finish();
                finishAnimation();
                break;
            default:
        }
    }

    /***
     * 加载文件夹
     *
     * @param path 文件夹路径
     */
    private void loadDirectory(String path) {
        // A missing path only shows a toast and leaves the list and title as they were.
        if (fileUtil.exists(path)) {
            // Both folders are made before listing, so they exist when their parent is shown.
            fileUtil.createDirectory(StorageUtil.getStorageRootPath(context) + "/ExampleDrive");
            fileUtil.createDirectory(PrefsUtil.getDownloadPath(context));
            fileList.clear();
            File[] files = new File(path).listFiles();
            PlaceFileInfo fileInfo;
            // listFiles can return null, for example when the folder can't be read; an empty array
            // then gives an empty list.
            for (File file : files != null ? files : new File[0]) {
                fileInfo = new PlaceFileInfo();
                fileInfo.mFilePath = file.getAbsolutePath();
                fileInfo.mTitle = file.getName();
                // Plain files are skipped; only folders can be picked as a download place.
                if (file.isDirectory()) {
                    fileList.add(fileInfo);
                }
            }
            fileList = FileSortUtil.sort(fileList);
            // Setting the adapter again makes the list redraw from the new fileList and scroll
            // back to the top.
            listView.setAdapter(adapter);
            emptyTv.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
            // compareTo returns 0 only for equal strings, so the title shows the folder name
            // everywhere except at the root.
            if (currentFile.mFilePath.compareTo(StorageUtil.getStorageRootPath(context)) != 0) {
                titleTv.setText(currentFile.mTitle);
            } else {
                titleTv.setText(R.string.download_place_set);
            }
        } else {
            ToastUtil.show(context, R.string.backup_img_folder_no_exit);
        }
    }

    /**
     * Despite its name, this shows a dialog for naming a new folder and creates it inside the
     * current folder.
     */
    public void clearUserDataAndRestart() {
        View view = View.inflate(context, R.layout.create_file_view, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_create_file_name);
        // Puts the cursor after any text already in the field.
        editText.setSelection((editText.getText() + "").length());
        CustomDialog.Builder builder = new CustomDialog.Builder(context, -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, view);
        builder.setMessage("");
        builder.setTitle(ResourceUtil.getString(R.string.new_folder, context));
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested once the dialog is showing, when the field can take
                // focus.
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        });
        builder.setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel, context), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                SystemUtil.hideSoftInput(editText, context);
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(ResourceUtil.getString(R.string.dialog_button_sure, context), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // Surrounding spaces are dropped, so a name of only spaces counts as empty and
                // only shows a toast.
                String filename = (editText.getText() + "").trim();
                if (filename.isEmpty()) {
                    ToastUtil.show(context, R.string.file_name_can_not_empty);
                } else {
                    fileUtil.createDirectory(currentFile.mFilePath + "/" + filename);
                    SystemUtil.hideSoftInput(editText, context);
                    dialog.dismiss();
                    // Reloading the current folder makes the new folder appear in the sorted list.
                    loadDirectory(currentFile.mFilePath);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        try {
            // At the root the screen closes; otherwise currentFile is changed to the parent folder
            // and reloaded. For example, with the root at /storage/emulated/0, back from
            // /storage/emulated/0/Music loads the root and resets the title.
            if (currentFile.mFilePath.compareTo(StorageUtil.getStorageRootPath(context)) == 0) {
                super.onBackPressed();
                finish();
                finishAnimation();
            } else {
                File file = new File(currentFile.mFilePath);
                currentFile.mFilePath = file.getParent();
                currentFile.mTitle = new File(file.getParent()).getName();
                loadDirectory(currentFile.mFilePath);
            }
        } catch (Exception e) {
            finish();
            finishAnimation();
        }
    }

    class DirectoryAdapter extends BaseAdapter {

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
            DirectoryViewHolder viewHolder;
            // A recycled row without a holder tag is inflated again rather than cast.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(context, R.layout.item_default_download_place_set, null);
                viewHolder = new DirectoryViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DirectoryViewHolder) convertView.getTag();
            }
            PlaceFileInfo fileInfo = fileList.get(position);
            viewHolder.icon.setImageResource(R.drawable.directory_normal);
            viewHolder.title.setText(fileInfo.mTitle);

            //应用私有数据目录置灰显示
            if ((StorageUtil.getStorageRootPath(context) + "/Android/data/com.lanmeto.anyshare").equalsIgnoreCase(fileInfo.mFilePath)) {
                viewHolder.title.setTextColor(0x66333333);
                viewHolder.icon.setImageResource(R.drawable.directory_normal_gray);
            } else {
                viewHolder.title.setTextColor(0xFF333333);
                viewHolder.icon.setImageResource(R.drawable.directory_normal);
            }
            return convertView;
        }
    }

    /**
     * Caches the icon and title views of one row so getView doesn't look them up again on reuse.
     */
    public class DirectoryViewHolder {
        private ImageView icon;
        private ASTextView title;

        public DirectoryViewHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.iv_directory);
            title = (ASTextView) itemView.findViewById(R.id.tv_directory_title);
        }
    }
}
