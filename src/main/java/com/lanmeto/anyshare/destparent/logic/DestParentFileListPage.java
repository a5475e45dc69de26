/*
 * A destination-folder picker page. It lists folders supplied by a DestParentPresenter, lets the
 * user move into folders, go back and create new ones, and confirms the current folder as the
 * target of an operation. The host supplies operationMode, pageKey and the items being moved
 * through setChosenItems, and the docType through onItemSelected. The presenter receives only the
 * docType and pageKey set before onReady runs. The presenter drives the view through showLoading,
 * showList, showItemsWithError, showPath and hideLoading. showList marks rows matching chosen
 * items so they cannot be entered. The confirm button either posts an EventBus payload or sets an
 * activity result, depending on operationMode, and then finishes the activity.
 */
package com.lanmeto.anyshare.destparent.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.appwidght.LoadingPageView;
import com.lanmeto.anyshare.destparent.ui.DestParentListAdapter;
import com.lanmeto.anyshare.filelist.FileListFragment;
import com.lanmeto.anyshare.folderpick.presenter.DestParentPresenter;
import com.lanmeto.anyshare.shareupload.ShareUploadActivity;
import com.lanmeto.libcommon.base.ActivityPresenter;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.utils.SortUtils;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.NormalDialog;
import com.lanmeto.libcommon.widget.OperationButton;
import com.lanmeto.modulebase.message.Messages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DestParentFileListPage extends ActivityPresenter implements DestParentFileListView, View.OnClickListener {
    /**
     * Both fields are static, so all instances share them. They hold the previous and latest
     * clicked row for the double-click filter.
     */
    public static int lastPosition = -1, currentPosition = -1;
    /**
     * The click interval is in milliseconds.
     */
    public static final int clickInterval = 500;
    @BindView(R.id.lv_cloud_root)
    public ListView lv_cloud_root;
    @BindView(R.id.tv_title)
    public ASTextView tv_title;
    @BindView(R.id.ll_back)
    public LinearLayout ll_back;
    @BindView(R.id.ll_operation)
    public OperationButton ll_operation;
    @BindView(R.id.ll_derectlist_nocontent)
    public RelativeLayout ll_derectlist_nocontent;
    @BindView(R.id.ll_network_exception)
    public RelativeLayout ll_network_exception;
    @BindView(R.id.tv_error_text)
    public TextView tv_error_text;
    @BindView(R.id.fl_cancel)
    public FrameLayout fl_cancel;

    @BindView(R.id.fl_content)
    public FrameLayout fl_content;


    public DestParentPresenter presenter;
    /*LoadingPage*/
    private LoadingPageView statusLayout;
    private FileListListener fileListListener;
    private int operationMode;
    private String pageKey;
    private String docType;
    private ANObjectItem currentItem;
    private ArrayList<ANObjectItem> selectedItems;
    /**
     * Holds the items being operated on. List rows with the same docid are flagged and refused on
     * click.
     */
    private ArrayList<ANObjectItem> chosenItems = null;
    private DestParentListAdapter adapter;
    /**
     * The time of the last accepted row click, not of every click.
     */
    private long lastClickTime = 0;

    //data
    public ArrayList<ANObjectItem> currentList = null;

    public DestParentFileListPage(Activity activity) {
        super(activity);
    }

    @Override
    public void onReady() {

        ArrayList<ANObjectItem> mList = new ArrayList<>();
        // docType and pageKey are read now, so values set after onReady never reach the presenter.
        presenter = new DestParentPresenter(context, this, docType, pageKey);
        // This needs lv_cloud_root, which is bound by ButterKnife in createView.
        initListListener();
    }

    @Override
    public View createView() {

        View view = View.inflate(context, R.layout.destparentfilepage_destparent, null);
        ButterKnife.bind(this, view);

        initStatusLayout();

        ll_back.setOnClickListener(this);
        // Both buttons stay disabled until hideLoading finds a current folder.
        ll_operation.setButtonsEnabled(false, false);
        ll_operation.setOperationNavigationClickListener(new OperationButton.OnNavigationClickListener() {
            @Override
            public void onClick(int type) {
                // Type 0 opens the new-folder dialog and type 1 confirms the current folder.
                switch (type) {
                    case 0:
                        showCreateFolderDialog();
                        break;
                    case 1:
                        if (null != presenter) {
                            // Modes 0 and 1 post the same payload with different action codes.
                            // Mode 3 returns the folder and its display path as the activity
                            // result. Any other mode sends nothing.
                            if (operationMode == 0) {
                                EventBus.getDefault().post(new Messages.ActionPayload(9, presenter.currentFolder(), presenter.highlightItems, currentItem, selectedItems));
                            } else if (operationMode == 1) {
                                EventBus.getDefault().post(new Messages.ActionPayload(7, presenter.currentFolder(), presenter.highlightItems, currentItem, selectedItems));
                            } else if (operationMode == 3) {
                                Intent intent = new Intent(context, ShareUploadActivity.class);
                                ANObjectItem selectedFolder = presenter.currentFolder();
                                intent.putExtra("innerLink", presenter.getDisplayPath(selectedFolder));
                                intent.putExtra("destParentItem", selectedFolder);
                                activity.setResult(ActivityCode.CODE_SHAREUPLOAD_TO_DESTPARENT, intent);
                            }
                        }
                        // The activity finishes on confirm even when the presenter is null or the
                        // mode matched no branch.
                        activity.finish();
                        break;
                }
            }
        });
        return view;
    }

    public String getDocType() {
        return docType;
    }

    public boolean isNoContentShowing() {
        // Checks the inherited view field, the one setListShown toggles, not
        // ll_derectlist_nocontent.
        return view.getVisibility() == View.VISIBLE;
    }

    public void showCreateFolderDialog() {
        View newFolderView = View.inflate(context, R.layout.module_personal_create_file_view, null);
        final EditText editText = (EditText) newFolderView.findViewById(R.id.et_create_file_name);
        // The text field comes from a freshly inflated layout. The caret is placed at the end of
        // whatever text it holds.
        String currentName = editText.getText() + "";
        editText.setSelection(currentName.length());

        NormalDialog.Builder builder = new NormalDialog.Builder(context, -1, -1, ValuesUtil.getColor(R.color.blue_047AFF), -1, newFolderView);

        builder.setMessage("");
        builder.setTitle(ValuesUtil.getString(R.string.new_folder));
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus and the soft keyboard are requested in onShow, once the dialog window
                // exists.
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0); //0，显示输入法
            }
        });
        builder.setNegativeButton(ValuesUtil.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //隐藏软键盘
                SystemUtil.hideInputMethodManager(editText, context);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(ValuesUtil.getString(R.string.dialog_button_sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String name = editText.getText() + "";

                // Example: the input "  " trims to "", so a toast is shown and the method returns
                // before dismiss(); no folder is created.
                name = name.trim();
                if (name.isEmpty()) {
                    ToastUtils.showMessage(R.string.file_name_can_not_empty);
                    return;
                }
                if (null != presenter) {
                    // The trimmed name is passed on, so leading and trailing spaces never reach
                    // the folder name.
                    presenter.createFolder(name);
                }
                //隐藏软键盘
                SystemUtil.hideInputMethodManager(editText, context);
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                if (null != presenter) {
                    presenter.goBack();
                }
                break;
            case R.id.fl_cancel:
                break;

            default:
                break;
        }
    }

    @Override
    public void setCopyOrCutMode(int mode) {
    }

    public void setCurrentItem(ANObjectItem currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    public void showLoading(String text) {
        // A null text falls back to the default loading string.
        if (text == null) {
            text = ValuesUtil.getString(R.string.loading);
        }
        statusLayout.setLoadingText(text);
        statusLayout.showLoading();
    }

    public void setSelectedItems(ArrayList<ANObjectItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public void hideLoading() {
        statusLayout.hideLoading();
        if (null != presenter) {
            // The operation buttons are enabled only while the presenter has a current folder.
            setOperationEnabled(null != presenter.currentFolder());
        }
    }

    /**
     * Stores the items being operated on, along with pageKey and operationMode, and passes the
     * mode to the operation button. pageKey must be set before onReady for the presenter to
     * receive it.
     */
    public void setChosenItems(String mode, ArrayList<ANObjectItem> chosenItems, int operationMode, String pageKey) {
        this.chosenItems = chosenItems;
        this.pageKey = pageKey;
        this.operationMode = operationMode;
        ll_operation.setCopyOrCut(this.operationMode);

    }

    @Override
    public void showList(ArrayList<ANObjectItem> objectItems) {
        if (null != presenter) {
            // currentList points at the presenter's highlightItems, not at the list being shown.
            currentList = presenter.highlightItems;
        }
        ll_network_exception.setVisibility(View.INVISIBLE);
        // A null list becomes an empty one, so the no-content panel appears.
        if (objectItems == null) {
            objectItems = new ArrayList<>();
        } else if (objectItems.size() > 0) {

            //标记已选择的目录
            if (chosenItems != null && chosenItems.size() > 0)
                for (ANObjectItem objectItem : objectItems) {
                    // Each row is compared with every chosen item by docid. The flag is only ever
                    // set here, never cleared.
                    for (ANObjectItem chosenItem : chosenItems) {
                        if (objectItem.docid.equals(chosenItem.docid)) {
                            objectItem.ischooseDirectoryState = true;
                        }
                    }
                }

        }

        if (objectItems.size() == 0)
            ll_derectlist_nocontent.setVisibility(View.VISIBLE);
        else
            ll_derectlist_nocontent.setVisibility(View.GONE);

        // A new adapter is built on each call instead of updating the old one.
        if (adapter != null) {
            adapter = null;
        }

        //是否是用户文档根目录
        boolean isUserdocRoot = false;
        if (presenter != null && presenter.currentFolder() != null) {
            isUserdocRoot = "userdoc".equals(this.docType) ? (presenter.currentFolder().docid.split("/").length == 3 ? true : false) : false;
        }

        // Rows are sorted with the shared FileListFragment.sortKey, using the root flag computed
        // above.
        ArrayList<ANObjectItem> list = SortUtils.sortByName(objectItems, FileListFragment.sortKey, isUserdocRoot);
        adapter = new DestParentListAdapter(activity, list);


        lv_cloud_root.setAdapter(adapter);

        // finishLoading only calls hideLoading, which hides loading and updates the buttons.
        finishLoading();
    }

    @Override
    public void showPath(String path) {
        // A null path shows as an empty title.
        if (path == null) {
            path = "";
        }
        tv_title.setText(path);
    }

    @Override
    public void showGroups(List<ANObjectItem> accessible) {
    }

    @Override
    public void showError(String error) {
    }

    @Override
    public void showItemsWithError(ArrayList<ANObjectItem> objectItems, String msg) {
        // Shows the error panel in place of the no-content panel. It still lists the given items,
        // but unsorted and without chosen-item marking.
        ll_derectlist_nocontent.setVisibility(View.GONE);
        ll_network_exception.setVisibility(View.VISIBLE);
        tv_error_text.setText(msg);

        if (objectItems == null) {
            objectItems = new ArrayList<>();
        }
        if (adapter != null) {
            adapter = null;
        }
        adapter = new DestParentListAdapter(activity, objectItems);

        lv_cloud_root.setAdapter(adapter);

        finishLoading();
    }

    @Override
    public void finishLoading() {
        hideLoading();
    }

    /**
     * 初始化加载界面
     */
    private void initStatusLayout() {
        // The loading view is added to fl_content and starts hidden. Its retry button asks the
        // presenter to refresh.
        statusLayout = new LoadingPageView(activity);
        fl_content.addView(statusLayout.view);

        statusLayout.onReady();
        statusLayout.setContentBackground(ValuesUtil.getColor(R.color.white));
        statusLayout.hideLoading();
        statusLayout.setOnRetryListener(
                new LoadingPageView.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        if (null != presenter) {
                            presenter.refresh();
                        }
                    }
                }
        );
    }


    private void initListListener() {
        lv_cloud_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: row 2 is clicked at 1000 ms and again at 1300 ms. The gap is 300, which
                // is not above 500, so the second click is ignored and lastClickTime stays 1000. A
                // third click at 1600 ms is accepted. A click on a different row is always
                // accepted.
                currentPosition = lastPosition;
                lastPosition = position;
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if ((lastPosition == currentPosition &&
                        currentTime - lastClickTime >
                                clickInterval) ||
                        lastPosition != currentPosition) {
                    lastClickTime = currentTime;
                    // The row is read from the adapter that the latest showList or
                    // showItemsWithError installed.
                    ANObjectItem objectItem = (ANObjectItem) adapter.getItem(position);

                    // Rows that match items being operated on cannot be entered.
                    if (objectItem.ischooseDirectoryState) {
                        return;
                    }
                    if (null != presenter) {
                        presenter.enterFolder(objectItem);
                    }
                }
            }
        });

    }

    public void setFileListListener(FileListListener fileListListener) {
        this.fileListListener = fileListListener;
    }

    /**
     * 选中某个对象
     */
    public void onItemSelected(ANObjectItem objectItem) {
        // docType is updated before the chosen check, so it changes even when entry is refused.
        this.docType = objectItem.doctype;
        if (objectItem.ischooseDirectoryState) {
            return;
        }
        if (null != presenter) {
            // The page is made visible before the presenter starts loading the folder.
            setListShown(true);
            presenter.enterFolder(objectItem);
        }
    }


    @Override
    public void setOperationEnabled(boolean enabled) {
        // The flag enables or disables both operation buttons.
        ll_operation.setButtonsEnabled(enabled, enabled);
    }

    @Override
    public void setListShown(boolean shown) {
        // view is the inherited page root. INVISIBLE hides it but keeps its layout space.
        if (shown) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showItems(ArrayList<ANObjectItem> objectItems) {
        // The list and the title are forwarded only to a registered FileListListener; without one,
        // these calls do nothing.
        if (fileListListener != null) {
            fileListListener.onListChanged(objectItems);
        }
    }

    @Override
    public void showTitle(String title) {
        if (fileListListener != null) {
            fileListListener.onTitleChanged(title);
        }
    }


    @Override
    public void notifyItemsChanged() {
        // Refreshes whichever adapter is currently installed.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public interface FileListListener {
        void onTitleChanged(String title);

        void onListChanged(ArrayList<ANObjectItem> objectItems);
    }

}
