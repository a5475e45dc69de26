/*
 * Hosts one FileListFragment, opened on a folder from the intent extras, with an operation bar
 * below it. createContentView finds the container and bar and registers with EventBus. initView
 * builds the fragment, marks the passed item as root, loads the list and at once runs the open
 * operation on that item. Back presses go to the fragment first, toggle messages enable the bar's
 * more-operations action, and onDestroy releases the fragment, clears the inner-location flags and
 * unregisters.
 */
package com.lanmeto.anyshare.file.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.OperationNavigation;
import com.lanmeto.anyshare.filelist.FileListFragment;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.modulebase.message.Messages;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/file/FileListPageActivity")
public class FileListPageActivity extends BaseActivity {

    /**
     * Not attached through a fragment transaction here. Its view field is added to the container
     * by hand, and it is driven through onReady, refreshFileList and release.
     */
    private FileListFragment presenter;
    private FrameLayout container;
    private OperationNavigation operationNavigation;
    private ANObjectItem rootItem;

    /**
     * GONE takes the bar out of the layout instead of only hiding it.
     */
    public void setOperationVisible(boolean visible) {
        operationNavigation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; if it returns true it has handled the press and the
        // activity stays open.
        if (presenter != null && presenter.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        // Both inner-location flags are cleared whenever this screen is destroyed.
        SharedPreference.setIsInnerLocation(false);
        SharedPreference.setIsInnerRoot(false);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only code 14 is acted on; other ToggleState codes are ignored by this screen.
     */
    @Subscribe
    public void onEventMainThread(Messages.ToggleState payload) {
        if (payload.code == 14) {
            operationNavigation.setMoreOperateEnable(payload.enabled);
        }
    }

    @Override
    public void initView() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            rootItem = (ANObjectItem) extra.getSerializable("anObjectItem");
            if (rootItem != null) {
                // Marking the item as root makes AttributeActivity send it down the totals path
                // instead of the single-folder detail path.
                rootItem.mParentPath = "root";
            }
            String file_docid = extra.getString("file_docid");
            String parentPath = extra.getString("parentPath");
            // openFrom defaults to 0 and shareMessageIsDir to true when absent.
            int shareType = getIntent().getIntExtra("openFrom", 0);
            presenter = new FileListFragment(this, file_docid, parentPath);
            presenter.setShareType(shareType);
            presenter.setRestoreSelection(getIntent().getBooleanExtra("shareMessageIsDir", true));
            container.addView(presenter.view);
            // Of these callbacks, only the two that start activities have bodies.
            presenter.setCallback(new FileListFragment.FileListCallback() {
                @Override
                public void showLoading() {
                }

                @Override
                public void hideLoading() {
                }

                @Override
                public void exitSelectMode() {
                }

                @Override
                public void showErrorView(String message) {
                }

                @Override
                public void startActivityFor(Intent intent) {
                    startActivity(intent);
                    overrideNextTransition();
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    startActivity(intent);
                }

                @Override
                public void addFiles(ArrayList<ANObjectItem> files) {
                }

                @Override
                public void sortFiles(boolean isSortByName, boolean reverse) {
                }

                @Override
                public void setSortVisible(boolean visible) {
                }

                @Override
                public void setSearchVisible(boolean visible) {
                }

                @Override
                public void setMultiSelect(boolean multiSelect) {
                }

                @Override
                public void toggleCollected(String docId) {
                }

                @Override
                public void showOperateMenu() {
                }
            });
            // The order is ready, then load, then handleFileOperate. That last call receives the
            // open icon's drawable id as the operation, and a list holding only the root item.
            presenter.onReady();
            presenter.refreshFileList();
            ArrayList<ANObjectItem> items = new ArrayList<>();
            items.add(rootItem);
            presenter.handleFileOperate(R.drawable.img_file_open, items, null);
            presenter.setListShown(true);
        }
        operationNavigation.setOperationNavigationClickListener(new OperationNavigation.OperationNavigationClickListener() {
            @Override
            public void onFileMultiOperateClick() {
                // Posts ActionPayload 12 for subscribers outside this class; the activity does not
                // handle the message itself.
                EventBus.getDefault().post(new Messages.ActionPayload(12));
            }
        });
    }

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.activity_filelistpage, null);
        container = (FrameLayout) view.findViewById(R.id.fl_filelistpage);
        operationNavigation = (OperationNavigation) view.findViewById(R.id.filelistpage_operation);
        // EventBus throws if the same subscriber registers twice, so the isRegistered check makes
        // a repeated call harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

}
