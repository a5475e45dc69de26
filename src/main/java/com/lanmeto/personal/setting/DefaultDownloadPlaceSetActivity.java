/*
 * Lets the user browse folders on primary storage and pick one as the default download location
 * kept in SharedPreference. initView wires up the folder list and the operation button, then
 * initData starts at the storage root. loadDirectory refills the shared placeFiles list with the
 * subfolders of a path, sorts it and reattaches the adapter. currentPlace tracks the folder on
 * screen: the confirm button saves its path, new folders are created inside it, and back
 * navigation climbs its parents until the root, then closes. DirectoryAdapter draws placeFiles,
 * greying the two blocked paths that the click listener also ignores.
 */
package com.lanmeto.personal.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.placefile.PlaceFileInfo;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SortUtils;
import com.lanmeto.libcommon.utils.StorageUtil;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.NormalDialog;
import com.lanmeto.libcommon.widget.OperationButton;
import com.lanmeto.personal.R;
import com.lanmeto.personal.R2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述:文件下载默认存放路径设置界面
 */
public class DefaultDownloadPlaceSetActivity extends BaseActivity {
    @BindView(R2.id.download_place_activity_title_tv)
    public TextView download_place_activity_title_tv;
    @BindView(R2.id.download_place_set_show_tv)
    public TextView download_place_set_show_tv;
    @BindView(R2.id.download_place_set_listview)
    public ListView download_place_set_listview;
    @BindView(R2.id.tv_none)
    public ASTextView tv_none;
    @BindView(R2.id.download_place_set_operation)
    public OperationButton download_place_set_operation;
    private DirectoryAdapter adapter;
    /**
     * Folder currently listed. Its mFilePath is the value saved on confirm and the parent for new
     * folders. It starts at the storage root with mTitle unset.
     */
    private PlaceFileInfo currentPlace;
    /**
     * Subfolders of currentPlace. Each load replaces it with a new sorted list, and
     * DirectoryAdapter reads this field directly, so the adapter always sees the latest list.
     */
    private List<PlaceFileInfo> placeFiles;
    private SdcardFileUtil fileUtil;

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.module_personal_activity_default_download_place_set, null);
    }

    @Override
    public void initView() {
        download_place_activity_title_tv.setText(R.string.download_place_set);
        // The resource string is a format template filled with the currently stored default
        // location.
        download_place_set_show_tv.setText(String.format(ValuesUtil.getString(R.string.download_place_phone), SharedPreference.getDefaultDownloadPlace()));

        // initData must run before the listeners are attached, because the item click handler and
        // the confirm button read placeFiles and currentPlace.
        initData();
        //目录item监听
        download_place_set_listview.setOnItemClickListener((parent, view, position, id) -> {
            //禁止点击【应用私有目录】
            String privatePath = StorageUtil.getPrimaryStoragePath() + "/Android/data/com.lanmeto.anyshare";
            // Blocked rows are matched against full paths, ignoring case. Taps on them do nothing,
            // which matches the greyed rows drawn in getView.
            if (privatePath.equalsIgnoreCase(placeFiles.get(position).mFilePath)
                    || (StorageUtil.getPrimaryStoragePath() + "/AnyShare").equalsIgnoreCase(placeFiles.get(position).mFilePath)) {
                return;
            }
            // currentPlace becomes the tapped list item itself, so later changes made in
            // onBackPressed act on that same object.
            currentPlace = placeFiles.get(position);
            loadDirectory(currentPlace.mFilePath);
        });
        //新建文件夹与确定按钮
        download_place_set_operation.setCopyOrCut(2);
        download_place_set_operation.setOperationNavigationClickListener(positon -> {
            // Button 0 opens the new-folder dialog. Button 1 saves the shown folder as the default
            // and closes. Any other value is ignored.
            if (positon == 0) {
                showCreateFolderDialog();
            } else if (positon == 1) {
                SharedPreference.setDefaultDownloadPlace(currentPlace.mFilePath);
                finish();
                overridePreviousTransition();
            }
        });
    }

    @SuppressLint("UseSparseArrays")
    private void initData() {
        fileUtil = new SdcardFileUtil();
        currentPlace = new PlaceFileInfo();
        placeFiles = new ArrayList<>();
        adapter = new DirectoryAdapter();

        // mTitle stays unset at the root, which is fine because loadDirectory shows the screen
        // title string there instead of a folder name.
        currentPlace.mFilePath = StorageUtil.getPrimaryStoragePath();
        loadDirectory(currentPlace.mFilePath);
    }

    private void loadDirectory(String filePath) {
        // For a path that does not exist, only a toast is shown, and both the list and
        // currentPlace keep their old values.
        if (fileUtil.isExitsSDFile(filePath)) {
            // Both folders are created on every load, before the listing, so they appear when
            // their parent folder is shown.
            fileUtil.creatSDDirByPath(StorageUtil.getPrimaryStoragePath() + "/示例AnyShare");
            fileUtil.creatSDDirByPath(SharedPreference.getDefaultDownloadPlace());
            PlaceFileInfo item;
            File file;
            placeFiles.clear();
            // listFiles returns null when the path is not a folder or cannot be read.
            File[] listdir = new File(filePath).listFiles();
            //无法读取的目录按空目录处理
            if (listdir != null) {
                for (File aListdir : listdir) {
                    item = new PlaceFileInfo();
                    file = aListdir;
                    item.mFilePath = file.getAbsolutePath();
                    item.mTitle = file.getName();
                    // Plain files are skipped, so only folders can be chosen.
                    if (file.isDirectory()) {
                        placeFiles.add(item);
                    }
                }
            }
            placeFiles = SortUtils.sortByTitle(placeFiles);

            // Setting the adapter again rebinds the whole list to the new contents.
            download_place_set_listview.setAdapter(adapter);
            tv_none.setVisibility(placeFiles.size() != 0 ? View.GONE : View.VISIBLE);

            // Below the root, the title is the folder name. At the root (exact string match), it
            // is the screen title resource.
            if (currentPlace.mFilePath.compareTo(StorageUtil.getPrimaryStoragePath()) != 0) {
                download_place_activity_title_tv.setText(currentPlace.mTitle);
            } else {
                download_place_activity_title_tv.setText(R.string.download_place_set);
            }

        } else {
            ToastUtils.showMessage(R.string.backup_img_folder_no_exit);
        }
    }

    /**
     * 显示创建文件夹dialog
     */
    public void showCreateFolderDialog() {
        @SuppressLint("InflateParams")
        View reportView = View.inflate(activityContext, R.layout.module_personal_create_file_view, null);
        EditText et_create_file_name = (EditText) reportView.findViewById(R.id.et_create_file_name);
        // Moves the cursor to the end of any preset text in the field.
        int curSelec = ("" + et_create_file_name.getText()).length();
        et_create_file_name.setSelection(curSelec);
        NormalDialog.Builder builder = new NormalDialog.Builder(activityContext, -1, -1, ValuesUtil.getColor(R.color.blue_047AFF),-1,reportView);
        builder.setMessage("");
        builder.setTitle(ValuesUtil.getString(R.string.new_folder));
        // When the dialog appears, focus the name field and open the soft keyboard.
        builder.setOnShowListener(dialog -> {
            et_create_file_name.requestFocus();
            InputMethodManager methodManager = (InputMethodManager) et_create_file_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            methodManager.showSoftInput(et_create_file_name, 0);
        });
        builder.setNegativeButton(ValuesUtil.getString(R.string.dialog_button_cancel), (dialog, which) -> {
            SystemUtil.hideInputMethodManager(et_create_file_name, activityContext);
            dialog.dismiss();
        });
        builder.setPositiveButton(ValuesUtil.getString(R.string.dialog_button_sure),
                (dialog, which) -> {
                    // The name is trimmed, so an input of "  " becomes "" and only shows the
                    // toast. Returning early leaves the dialog open.
                    String newFileName = ("" + et_create_file_name.getText()).trim();

                    if (newFileName.isEmpty()) {
                        ToastUtils.showMessage(R.string.file_name_can_not_empty);
                        return;

                    }
                    // The new folder is created inside the folder on screen. Reloading afterwards
                    // makes it appear in the list.
                    fileUtil.creatSDDirByPath(currentPlace.mFilePath + "/" + newFileName);
                    SystemUtil.hideInputMethodManager(et_create_file_name, activityContext);
                    dialog.dismiss();
                    loadDirectory(currentPlace.mFilePath);
                });

        builder.create().show();
    }

    /**
     * 点击物理返回键
     */
    @Override
    public void onBackPressed() {
        try {
            // At the storage root, back leaves the screen without saving.
            if (currentPlace.mFilePath.compareTo(StorageUtil.getPrimaryStoragePath()) == 0) {
                super.onBackPressed();
                finish();
                overridePreviousTransition();
                return;
            }
            //得到上一级目录
            File primary_dir = new File(currentPlace.mFilePath);
            currentPlace.mFilePath = primary_dir.getParent();
            currentPlace.mTitle = new File(primary_dir.getParent()).getName();
            loadDirectory(currentPlace.mFilePath);
        } catch (Exception e) {
            finish();
            overridePreviousTransition();
        }

    }

    /**
     * Title back climbs one folder level, while cancel leaves the screen from any depth without
     * saving.
     */
    @OnClick({R2.id.download_place_activity_cancel, R2.id.download_place_activity_title_back})
    public void onClickView(View view) {
        int i = view.getId();
        if (i == R.id.download_place_activity_title_back) {
            onBackPressed();
        } else if (i == R.id.download_place_activity_cancel) {
            super.onBackPressed();
            finish();
            overridePreviousTransition();
        }
    }

    /**
     * @功能描述:文件目录适配器
     */
    class DirectoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return placeFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return placeFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DirectoryViewHolder holder;
            // A row is reused only if it carries a holder tag. Otherwise a fresh row is inflated
            // and tagged.
            if (convertView == null || convertView.getTag() == null) {
                @SuppressLint("InflateParams")
                View v = View.inflate(activityContext, R.layout.module_personal_item_default_download_place_set, null);
                holder = new DirectoryViewHolder(v);
                v.setTag(holder);
                convertView = v;
            } else {
                holder = (DirectoryViewHolder) convertView.getTag();
            }
            PlaceFileInfo item = placeFiles.get(position);
            holder.icon.setImageResource(R.drawable.directory_normal);
            //设置标题
            holder.title.setText(item.mTitle);
            //【应用私有目录】置灰显示
            String privatePath = StorageUtil.getPrimaryStoragePath() + "/Android/data/com.lanmeto.anyshare";
            // Blocked folders get 0x66 alpha (about 40% opacity) and a grey icon. Other rows reset
            // to opaque text, because recycled rows may still carry the grey style.
            if (privatePath.equalsIgnoreCase(item.mFilePath)
                    || (StorageUtil.getPrimaryStoragePath() + "/AnyShare").equalsIgnoreCase(item.mFilePath)) {
                holder.title.setTextColor(0x66333333);
                holder.icon.setImageResource(R.drawable.directory_normal_gray);
            } else {
                holder.title.setTextColor(0xFF333333);
                holder.icon.setImageResource(R.drawable.directory_normal);
            }
            return convertView;
        }

    }

    /**
     * Caches a row's icon and title views so they are not looked up again each time the row is
     * reused.
     */
    public class DirectoryViewHolder {
        private ImageView icon;
        private ASTextView title;

        public DirectoryViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_directory);
            title = (ASTextView) view.findViewById(R.id.tv_directory_title);
        }
    }
}
