/*
 * Hosts the main screen: a pager of four fragment tabs (files, common, transport and settings at
 * indices 0 to 3), a bottom tab bar, an operation bar for multi-selection actions, and a clear-all
 * button for transport lists. createContentView finds the views, registers with EventBus and wires
 * the click listeners, and initView builds the fragments and the pager. Bar clicks become EventBus
 * task events for subscribers, while incoming status and task-state events enable operation
 * buttons, show or hide the transport red dot and set the badge. An intent extra tag of 1 keeps
 * the bottom bar hidden in onCreate, setSelectionMode and setOperationVisible. Back presses go to
 * the file or transport fragment first, and an unhandled second press within two seconds exits the
 * process.
 */
package com.lanmeto.anyshare.zfive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_BottomBar;
import com.lanmeto.anyshare.zfive.customview.Five_OperationNavigation;
import com.lanmeto.anyshare.zfive.customview.viewpager.Five_NoScrollViewPager;
import com.lanmeto.anyshare.zfive.file.ui.Five_FileFragment;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.recently.ui.Five_CommonFragment;
import com.lanmeto.anyshare.zfive.setting.ui.Five_SettingFragment;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.transport.ui.Five_TransportFragment;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.utils.AppManager;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页
 *
 */
@Route(path = "/zfive/main/Five_MainActivity")
public class Five_MainActivity extends BaseActivity {
    /**
     * Built once in initView in the fixed order files, common, transport, settings; the getter
     * fallbacks below index into it by that order.
     */
    private ArrayList<Five_BaseFragment> fragments;
    private MainPagerAdapter pagerAdapter;
    private Five_NoScrollViewPager viewPager;
    private Five_BottomBar bottomBar;
    private Five_OperationNavigation operationNavigation;
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static Five_MainActivity instance = null;
    /**
     * Assigned by the generated ARouter injector when onCreate calls inject; it is package-private
     * so that injector, in the same package, can write it.
     */
    @Autowired(name = "/zfive/NetServiceHelper")
    NetServiceHelperProvider netServiceHelper;
    /**
     * Time of the last back press that showed the exit toast. It is 0 until the first one, so the
     * first unhandled press always shows the toast.
     */
    private long lastBackPressedTime;

    private TextView clearAllView;
    /**
     * Tab index restored from the saved state in onCreate.
     */
    private int currentState;

    public void showRedPoint() {
        bottomBar.showRedPoint();
    }

    /**
     * Prefers a fragment the FragmentManager actually holds, which can differ from the list entry
     * after the activity is recreated, and falls back to list index 1.
     */
    public Five_CommonFragment getCommonFragment() {

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Five_CommonFragment) {
                return (Five_CommonFragment) fragment;
            }
        }
        return (Five_CommonFragment) fragments.get(1);
    }

    /**
     * Same lookup as above, falling back to index 0.
     */
    public Five_FileFragment getFileFragment() {

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Five_FileFragment) {
                return (Five_FileFragment) fragment;
            }
        }
        return (Five_FileFragment) fragments.get(0);
    }

    /**
     * Same lookup, falling back to index 3.
     */
    public Five_SettingFragment getSettingFragment() {

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Five_SettingFragment) {
                return (Five_SettingFragment) fragment;
            }
        }
        return (Five_SettingFragment) fragments.get(3);
    }

    /**
     * Same lookup, falling back to index 2.
     */
    public Five_TransportFragment getTransportFragment() {

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Five_TransportFragment) {
                return (Five_TransportFragment) fragment;
            }
        }
        return (Five_TransportFragment) fragments.get(2);
    }

    public void hideRedPoint() {
        bottomBar.hideRedPoint();
    }

    public void hideRedPointIfTransport() {
        bottomBar.hideRedPointIfTransport();
    }

    /**
     * Closes the operation bar when a screen is opened from the settings page.
     */
    public void closeMenu() {
        setOperationVisible(false);
    }

    /**
     * Entering selection mode hides both bars and shows clear-all. Leaving it hides the operation
     * bar and clear-all and shows the bottom bar unless the intent extra tag is 1.
     */
    public void setSelectionMode(boolean editable) {
        if (editable) {
            bottomBar.setVisibility(View.GONE);
            operationNavigation.setVisibility(View.GONE);
            clearAllView.setVisibility(View.VISIBLE);
        } else {
            if (getIntent() != null && 1 == getIntent().getIntExtra("tag", 0)) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            }
            operationNavigation.setVisibility(View.GONE);
            clearAllView.setVisibility(View.GONE);
        }
    }

    public void setMoreOperateEnabled(boolean enabled) {
        operationNavigation.setMoreOperateEnable(enabled);
    }

    /**
     * The two bars swap, so showing the operation bar hides the bottom bar and the reverse, except
     * that tag 1 keeps the bottom bar hidden either way.
     */
    public void setOperationVisible(boolean isOperationVisible) {
        operationNavigation.setVisibility(isOperationVisible ? View.VISIBLE : View.GONE);
        if (getIntent() != null && 1 == getIntent().getIntExtra("tag", 0)) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(isOperationVisible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. On a match it jumps to the transport page (2), updates
        // and selects that fragment's tab 1, and puts the bars back to their normal state.
        if (resultCode == ActivityCode.CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY) {
            viewPager.setCurrentItem(2, false);
            selectTab(2);
            getTransportFragment().updateTabs(1);
            getTransportFragment().selectTab(1);
            bottomBar.setVisibility(View.VISIBLE);
            operationNavigation.setVisibility(View.GONE);
            clearAllView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // On the files page the fragment gets the press first unless a loading dialog is showing;
        // on the transport page the transport fragment gets it. A true return from either consumes
        // the press.
        if (!isLoadingDialogShowing() && viewPager.getCurrentItem() == 0 && getFileFragment().handleBackPressed()) {
            return;
        } else if (viewPager.getCurrentItem() == 2) {
            Five_TransportFragment fragment = getTransportFragment();
            if (fragment != null) {
                if (fragment.handleBackPress()) {
                    return;
                }
            }
        }
        // Double-press exit: a press more than 2000 ms after the recorded one only records the
        // time and shows a toast. For example, presses at 10.0 s and 11.5 s exit, while presses at
        // 10.0 s and 12.5 s just show the toast again. Exiting finishes every tracked activity and
        // ends the process.
        if ((System.currentTimeMillis() - lastBackPressedTime) > 2 * 1000) {
            lastBackPressedTime = System.currentTimeMillis();
            ToastUtils2.showToast(Five_MainActivity.this, getString(R.string.out_login_commit));
            return;
        } else {
            AppManager.getInstance().finishAllActivity();
            System.exit(0);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Injection runs first so netServiceHelper is set before the rest of onCreate.
        ARouter.getInstance().inject(this);
        // On recreation the page saved by onSaveInstanceState under chooseState is selected again;
        // on a fresh start this is skipped.
        if (arg0 != null) {
            currentState = arg0.getInt("chooseState");
            selectTab(currentState);
        }
        instance = this;
        if (getIntent() != null && 1 == getIntent().getIntExtra("tag", 0)) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when the main anyshare.db exists: it then clears the cache through this package's
     * FileCacheManager and deletes that file, its journal and the per-user db under db/<userId>/.
     * If the main file is missing, the journal and the per-user file are left as they are.
     */
    protected void clearDatabase(com.lanmeto.libcommon.zfive.util.FileCacheManager fileUtils, String userId) {
        File file = fileUtils.prepareCacheFile("anyshare.db");

        File file2 = fileUtils.prepareCacheFile("anyshare.db-journal");

        File file3 = fileUtils.prepareCacheFile("db/" + userId + "/anyshare.db");

        if (file != null && file.exists()) {
            //清除缓存
            FileCacheManager cacheManager = new FileCacheManager(activityContext);
            cacheManager.clearCache();
            file.delete();
            if (file2 != null && file2.exists()) {
                file2.delete();
            }
            if (file3 != null && file3.exists()) {
                file3.delete();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Manager teardown is skipped when the inner-location flag is set. The flag is always cleared
        // afterwards, so it only skips a single destroy.
        EventBus.getDefault().unregister(this);
        if (!AppPreferences.isInnerLocation(activityContext)) {
            BackupImgManager.getInstance().disconnect();
            DownloadManager.getInstance().unbind();
            UploadManager.getInstance().unbind();
        }
        AppPreferences.setInnerLocation(activityContext, false);
        super.onDestroy();
    }

    /**
     * Each status event carries a button kind and a flag, and the flag enables or disables just
     * that operation-bar button; unknown kinds are ignored.
     */
    @Subscribe
    public void onEventMainThread(TaskEvents.StatusEvent statusState) {
        switch (statusState.state) {
            case TaskEvents.StatusEvent.DOWNLOAD_ENABLED:
                operationNavigation.setDownloadEnable(statusState.flag);
                break;
            case TaskEvents.StatusEvent.DELETE_ENABLED:
                operationNavigation.setDeleteEnable(statusState.flag);
                break;
            case TaskEvents.StatusEvent.MOVE_ENABLED:
                operationNavigation.setMoveEnable(statusState.flag);
                break;
            case TaskEvents.StatusEvent.COPY_ENABLED:
                operationNavigation.setCopyEnable(statusState.flag);
                break;
            case TaskEvents.StatusEvent.MORE_ENABLED:
                operationNavigation.setMoreOperateEnable(statusState.flag);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the visible page so onCreate can restore it.
        bundle.putInt("chooseState", viewPager.getCurrentItem());

    }

    @Override
    public void initView() {
        // The null guard means a second initView keeps the existing fragments and adapter, but it
        // still resets to tab 0.
        if (fragments == null) {
            fragments = new ArrayList<Five_BaseFragment>();
            fragments.add(new Five_FileFragment());
            fragments.add(new Five_CommonFragment());
            fragments.add(new Five_TransportFragment());
            fragments.add(new Five_SettingFragment());
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            // A limit of 3 with four pages keeps every page alive once created, so switching tabs
            // does not destroy fragment views.
            viewPager.setOffscreenPageLimit(3);
        }
        selectTab(0);
    }

    @Override
    public View createContentView() {
        View vi = View.inflate(activityContext, R.layout.zfive_activity_main, null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        viewPager = (Five_NoScrollViewPager) vi.findViewById(R.id.vp_main_onelevel);
        bottomBar = (Five_BottomBar) vi.findViewById(R.id.ll_bottombar);
        operationNavigation = (Five_OperationNavigation) vi.findViewById(R.id.ll_operation);
        clearAllView = (TextView) vi.findViewById(R.id.ll_transport_clear_all);
        // The isRegistered check avoids EventBus rejecting a second registration if the content
        // view is created again; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Tab clicks switch pages without animation and always restore the normal bars without
        // checking the intent tag. Choosing the files tab also posts TaskEvent(6).
        bottomBar.setBottomBarClickListener(new Five_BottomBar.OnBottomBarClickListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0:
                        viewPager.setCurrentItem(0, false);
                        EventBus.getDefault().post(new TaskEvents.TaskEvent(6));
                        break;
                    case 1:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case 2:
                        viewPager.setCurrentItem(2, false);
                        break;
                    case 3:
                        viewPager.setCurrentItem(3, false);
                        break;
                    default:
                        break;
                }
                bottomBar.setVisibility(View.VISIBLE);
                operationNavigation.setVisibility(View.GONE);
                clearAllView.setVisibility(View.GONE);
            }
        });

        // Operation clicks do no work here: indices 0 to 3 become download, delete, move and copy
        // click events, and the multi-operate button becomes MORE_CLICKED, all for subscribers to
        // handle.
        operationNavigation.setOperationNavigationClickListener(new Five_OperationNavigation.OnOperationNavigationClickListener() {

            @Override
            public void onFileMultiOperateClick() {
                EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.MORE_CLICKED));
            }

            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0:
                        EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.DOWNLOAD_CLICKED));
                        break;
                    case 1:
                        EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.DELETE_CLICKED));
                        break;
                    case 2:
                        EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.MOVE_CLICKED));
                        break;
                    case 3:
                        EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.COPY_CLICKED));
                        break;
                    default:
                        break;
                }
            }
        });

        return vi;
    }

    /**
     * Does nothing while the button is hidden. With num 0 the button is disabled and its listener
     * removed. Otherwise the count is formatted into the label, so num 3 fills the format string
     * with 3, and a click posts TaskStateEvent(CLEAR_ALL_CLICKED).
     */
    public void updateClearAllButton(int num) {
        if (clearAllView.getVisibility() == View.VISIBLE) {
            if (num == 0) {
                clearAllView.setEnabled(false);
                clearAllView.setBackgroundColor(getResources().getColor(R.color.gray_F6F6F6));
                clearAllView.setTextColor(getResources().getColor(R.color.gray_999999));
                clearAllView.setOnClickListener(null);
                clearAllView.setText(R.string.transport_clear_all);
            } else {
                clearAllView.setEnabled(true);
                clearAllView.setBackgroundColor(getResources().getColor(R.color.app_color));
                clearAllView.setTextColor(getResources().getColor(R.color.white));
                clearAllView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.CLEAR_ALL_CLICKED));
                    }

                });
                // The localized format string receives the count as its only argument.
                String textString = ResourceUtil.getString(R.string.transport_clear_all__with_num, activityContext);
                String string = String.format(textString, num);
                clearAllView.setText(string);
            }
        }
    }

    /**
     * Moves the pager and the bottom bar's selected state together, whereas bottom-bar clicks call
     * viewPager.setCurrentItem directly.
     */
    public void selectTab(int index) {
        viewPager.setCurrentItem(index, false);
        bottomBar.setBottombarStatus(index);
    }

    public void refreshBottomBarBadge(int nums) {
        bottomBar.setBadgeCount(activityContext, nums);
    }

    /**
     * Task-state events drive the transport dot and the badge; unknown types are ignored.
     */
    @Subscribe
    public void onEventMainThread(TaskEvents.TaskStateEvent stateEvent) {
        switch (stateEvent.type) {
            // SHOW_TRANSPORT_DOT shows the red point.
            case TaskEvents.TaskStateEvent.SHOW_TRANSPORT_DOT:
                showRedPoint();
                break;
            // Both hide cases act only when there are no download or upload tasks and backup is
            // either inactive or has no upload tasks.
            case TaskEvents.TaskStateEvent.HIDE_TRANSPORT_DOT_ON_TAB:
                // 下载、上传和图片备份均无任务时
                if (ListUtils2.isEmpty(DownloadManager.getInstance()
                        .getDownloadTasks())
                        && ListUtils2.isEmpty(UploadManager.getInstance()
                        .getUploadTasks())
                        && (!BackupImgManager.getInstance().isBackupActive() || (BackupImgManager.getInstance()
                        .isBackupActive() && BackupImgManager.getInstance().getUploadTasks().size() == 0))) {
                    // The backup part of the condition reduces to "backup inactive, or no backup
                    // uploads"; with backup active and 2 pending uploads the dot stays. This case
                    // uses the transport-specific hide.
                    hideRedPointIfTransport();
                }
                break;
            case TaskEvents.TaskStateEvent.HIDE_TRANSPORT_DOT:
                if (ListUtils2.isEmpty(DownloadManager.getInstance()
                        .getDownloadTasks())
                        && ListUtils2.isEmpty(UploadManager.getInstance()
                        .getUploadTasks())
                        && (!BackupImgManager.getInstance().isBackupActive() || (BackupImgManager.getInstance()
                        .isBackupActive() && BackupImgManager.getInstance().getUploadTasks().size() == 0))) {
                    // Same conditions as above, but this calls the general hideRedPoint.
                    hideRedPoint();
                }
                break;
            case TaskEvents.TaskStateEvent.UNREAD_COUNT_CHANGED:
                // The event's value becomes the badge count.
                refreshBottomBarBadge(stateEvent.value);
                break;
            default:
                break;
        }
    }
}
