/*
 * Hosts the four main pages in a non-swiping ViewPager driven by a bottom bar. At startup it
 * builds the page fragments through ARouter, binds the transport service and refreshes the
 * unread-message badge. It swaps the bottom bar, the multi-select operation bar and the transport
 * clear-all button based on fragment callbacks, activity results and EventBus messages. The "tag"
 * Intent extra equal to 1 keeps the bottom bar hidden in every path that shows it, except two
 * cases: onActivityResult and a tab click. Page indices 0 to 3 follow the order in which initView
 * fills the fragment list.
 */
package com.lanmeto.anyshare.main.ui;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.BottomBar;
import com.lanmeto.anyshare.customview.OperationNavigation;
import com.lanmeto.anyshare.file.ui.FileFragment;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.bean.login.UserInfo;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.result.Results.UpdateResult;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.helper.ClipboardLinkDetector;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.AppManager;
import com.lanmeto.libcommon.utils.BadgeUtil;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.NoScrollViewPager;
import com.lanmeto.modulebase.message.Messages.ActionParams;
import com.lanmeto.modulebase.message.Messages.ActionPayload;
import com.lanmeto.modulebase.message.Messages.ToggleState;
import com.lanmeto.modulebase.module.function.ServerChecker;
import com.lanmeto.modulebase.provider.LoginProvider;
import com.lanmeto.modulebase.provider.PersonalProvider;
import com.lanmeto.modulebase.provider.TaskStateListener;
import com.lanmeto.modulebase.provider.ViewListener;
import com.lanmeto.modulebase.transport.TransportProviderHolder;
import com.lanmeto.modulebase.transport.TransportServiceConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页Activity
 */
@Route(path = "/main/MainActivity")
public class MainActivity extends BaseActivity implements TaskStateListener {

    private NoScrollViewPager viewPager;
    private BottomBar bottomBar;
    private OperationNavigation operationNavigation;
    private TextView clearAllView;
    private ArrayList<BaseFragment> fragments;
    private long lastBackPressTime;
    private boolean guideChecked = true;
    //  用户信息
    private LoginProvider loginProvider;

    @Autowired(name = "/personal/PersonalProvider")
    PersonalProvider personalProvider;

    /**
     * 扫描下载目录
     */
    private void scanDownloadedFiles() {
        try {
            // If listFiles returns null (for example, the path is not a readable directory), the
            // loop throws and the catch below swallows it, so no scan is requested.
            String folderName = SharedPreference.getDefaultDownloadPlace();
            ArrayList<String> postions = new ArrayList<>();
            if (new SdcardFileUtil().isExitsSDFile(folderName)) {
                File file = new File(folderName);
                File[] subFile = file.listFiles();
                for (File f : subFile) {
                    postions.add(f.getAbsolutePath());
                }
                // Only the direct children of the download folder are passed to the media scanner;
                // subfolders are not walked.
                MediaScannerConnection.scanFile(activityContext, postions.toArray(new String[postions.size()]),
                        null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileFragment getFileFragment(){
        // Looks for a FileFragment among the fragments the manager currently holds, which can
        // differ from the list instances after a restore. If none is attached, it falls back to
        // index 0, where initView puts the FileFragment.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList){
            if(fragment instanceof FileFragment){
                return (FileFragment)fragment;
            }
        }
        return (FileFragment) fragments.get(0);
    }

    public ViewListener getTransportFragment(){
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // Returns the first attached fragment that implements ViewListener, in the fragment
        // manager's order. If none is found, it falls back to page 2 of the list. The result is
        // cast without a type check.
        for (Fragment fragment : fragmentList){
            if(fragment instanceof ViewListener){
                return (ViewListener)fragment;
            }
        }
        return (ViewListener) fragments.get(2);
    }

    @Override
    public void onStateChanged(boolean show) {
        // show=true switches to transport selection mode: both bars are hidden and only the
        // clear-all button is shown.
        if (show) {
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
            // Resets the clear-all button to its disabled, count-free state, so leaving selection
            // mode never leaves a stale count or click listener behind.
            onProgressChanged(0);
        }
    }

    public void setMoreOperateEnabled(boolean enabled) {
        operationNavigation.setMoreOperateEnable(enabled);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleStickyEvent(UpdateResult result) {
        // The sticky event is removed first so that a later registration does not receive the same
        // update result again.
        EventBus.getDefault().removeStickyEvent(result);
        if (!result.hasUpdate) {
            ServerChecker.setChecking(false);
        } else if (result.updateInfo != null) {
            ServerChecker.showUpdateDialog(activityContext, result.updateInfo);
        }
    }

    public void setBottomVisible(boolean visible) {
        // The operation bar and the bottom bar are shown in turn, never together, unless tag==1,
        // which keeps the bottom bar hidden either way.
        operationNavigation.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (getIntent() != null && 1 == getIntent().getIntExtra("tag", 0)) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by resultCode, not requestCode. A matching result opens page 2 and
        // selects sub-index 1 of the transport fragment. Unlike onStateChanged, it shows the
        // bottom bar without checking the tag extra.
        if (resultCode == ActivityCode.CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY) {
            viewPager.setCurrentItem(2, false);
            selectTab(2);
            getTransportFragment().onIndexSelected(1);
            bottomBar.setVisibility(View.VISIBLE);
            operationNavigation.setVisibility(View.GONE);
            clearAllView.setVisibility(View.GONE);
        }

        // Result 7704 opens page 3 and resets the bars in the same way.
        if (resultCode == 7704) {
            viewPager.setCurrentItem(3, false);
            selectTab(3);
            bottomBar.setVisibility(View.VISIBLE);
            operationNavigation.setVisibility(View.GONE);
            clearAllView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        /**
         *  @list
         *  1. 当有对话框弹出,拦截返回键
         *  2。 当存在文件夹层级叠加时,返回键以上一级文件夹显示
         */

        if (!isLoadingDialogShowing()) {
            // Folder navigation on page 0 takes the back press only when no loading dialog is
            // showing. If handleBackPress returns false, handling falls through to the exit check.
            if (viewPager.getCurrentItem() == 0) {
                if (getFileFragment().handleBackPress()) {
                    return;
                }
            }
        }

        // On page 2 in selection mode, the press is consumed here.
        if (viewPager.getCurrentItem() == 2) {
            ViewListener transportFragment =getTransportFragment();
            if (transportFragment != null && transportFragment.isSelectionMode()) {
                // 如果当前页为传输列表并进入多选模式，点击返回键则退出多选模式
                return;
            }
        }

        // Two presses are needed to exit. A press at t=0 shows the toast and stores the time. A
        // second press at t=1500 ms finishes all activities because 1500 is not over 2000. A press
        // at t=2500 would instead show the toast again and restart the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showMessage(getString(R.string.out_login_commit));
        } else {
            AppManager.getInstance().finishAllActivity();
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore step relies on viewPager and bottomBar already being set when super.onCreate
        // returns. It reads back the page index saved under "chooseState".
        if (savedInstanceState != null) {
            selectTab(savedInstanceState.getInt("chooseState"));
        }
        if (getIntent() != null && 1 == getIntent().getIntExtra("tag", 0)) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering and unbinding are skipped while the inner-location flag is set. The unbind
        // is also skipped when the activity restarts for a language change.
        if (!SharedPreference.getIsInnerLocation()) {
            EventBus.getDefault().unregister(MainActivity.this);
            if (!SharedPreference.getIsRestartForChangeLanguage()) {
                TransportServiceConnector.getInstance().unbindService();
            }
        }
        //清空标志位
        SharedPreference.setIsRestartForChangeLanguage(false);
        SharedPreference.setIsInnerLocation(false);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(ToggleState state) {
        // Only code 14 is handled; any other ToggleState is ignored.
        if (state.code == 14) {
            operationNavigation.setMoreOperateEnable(state.enabled);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // User info is refreshed only when both a user id and a token are stored. The
        // LoginProvider is resolved lazily once and reused on later resumes.
        if (!TextUtils.isEmpty(SharedPreference.getUserId()) && !TextUtils.isEmpty(SharedPreference.getTokenId())) {
            if (loginProvider == null){
                loginProvider = (LoginProvider) ARouter.getInstance().build("/login/LoginProvider").navigation();
            }
            loginProvider.loadUserInfo(SharedPreference.getUserId(), SharedPreference.getTokenId(), new ConvertCallBack<UserInfo>() {
                @Override
                public void onSuccess(@NonNull UserInfo bean) {
                    SharedPreference.setAccount(bean.account);
                    SharedPreference.setUserId(bean.userid);
                    SharedPreference.putString("username", bean.name);
                    SharedPreference.putString("useremail", bean.mail);
                    SharedPreference.putInt("usertype", bean.usertype);
                    List<UserInfo.Directdepinfos> infos = bean.directdepinfos;
                    // Only the first direct department is stored. When the list is null or empty,
                    // the earlier depid and departmentName values stay as they were.
                    if (infos != null && infos.size() > 0) {
                        UserInfo.Directdepinfos info = infos.get(0);
                        SharedPreference.putString("depid", info.depid);
                        SharedPreference.putString("departmentName", info.name);
                    }
                }

                @Override
                public void onError(@NonNull ApiException e) {

                }
            });

            // The clipboard check runs at most once per activity instance and only when tag is 0.
            // guideChecked is cleared even when getGuideUi() is 4 or less, so a guide count that
            // rises later does not trigger it during this instance.
            if (getIntent() != null && getIntent().getIntExtra("tag", 0) == 0) {
                if (guideChecked) {
                    if (SharedPreference.getGuideUi() > 4) {
                        ClipboardLinkDetector.getInstance().checkClipboard(activityContext);
                    }
                }
                guideChecked = false;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saved page index is read back in onCreate to restore the tab.
        outState.putInt("chooseState", viewPager.getCurrentItem());
    }

    @Override
    public void initView() {
        /**
         * 处理其他模块与本模块通信
         */
        ARouter.getInstance().inject(this);
        /**
         * 初始化传输连接服务
         */
        if (!SystemUtil.isFiveVersion())
            TransportServiceConnector.getInstance().bindService();
        // The list order sets the page indices used throughout: 0 files, then routes for recently,
        // transport and personal. The transport fallback in getTransportFragment and the page
        // numbers in onActivityResult depend on this order.
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(new FileFragment());
            fragments.add((BaseFragment) ARouter.getInstance().build("/recently/CommonFragment").navigation());
            fragments.add((BaseFragment) ARouter.getInstance().build("/transport/TransportFragment").navigation());
            fragments.add((BaseFragment) ARouter.getInstance().build("/personal/PersonalFragment").navigation());
            if (getIntent() != null && getIntent().getIntExtra("tag", 0) == 0) {
                // With tag 0, an offscreen limit of 3 keeps all four pages alive. Otherwise only
                // the neighbours of the current page are kept.
                viewPager.setOffscreenPageLimit(3);
            } else {
                viewPager.setOffscreenPageLimit(1);
            }
            viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        }
        selectTab(0);
        // The badge first shows the cached count, so it appears at once. The network result then
        // overwrites both the cache and the badge, and an error leaves the cached value shown.
        updateUnreadBadge(SharedPreference.getInt("unread_message_num", 0));
        //加载未读消息的数量
        personalProvider.loadUnreadCount(new ConvertCallBack<Integer>() {
            @Override
            public void onSuccess(@NonNull Integer bean) {
                SharedPreference.putInt("unread_message_num", bean);
                updateUnreadBadge(SharedPreference.getInt("unread_message_num", 0));
            }

            @Override
            public void onError(@NonNull ApiException e) {
            }
        });
        scanDownloadedFiles();
    }

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.activity_main, null);
        viewPager = view.findViewById(R.id.vp_main_onelevel);
        bottomBar = view.findViewById(R.id.ll_bottombar);
        operationNavigation = view.findViewById(R.id.ll_operation);
        clearAllView = view.findViewById(R.id.ll_transport_clear_all);
        // 初始化消息总线
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bottomBar.setBottomBarClickListener(new BottomBar.BottomBarClickListener() {
            @Override
            public void onClick(int position) {
                // Tab clicks are ignored entirely while the guide UI is showing. Positions 0 to 3
                // map to the same page index; any other position changes no page but still resets
                // the bars below.
                if (!SharedPreference.getGuideUiIsShow()) {
                    switch (position) {
                        case 0:
                            viewPager.setCurrentItem(0, false);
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
                    }
                    bottomBar.setVisibility(View.VISIBLE);
                    operationNavigation.setVisibility(View.GONE);
                    clearAllView.setVisibility(View.GONE);
                }
            }
        });

        operationNavigation.setOperationNavigationClickListener(new OperationNavigation.OperationNavigationClickListener() {
            @Override
            public void onFileMultiOperateClick() {
                // The multi-select tap is forwarded to subscribers as an ActionPayload with code
                // 12, and is not handled here.
                EventBus.getDefault().post(new ActionPayload(12));
            }
        });
        return view;
    }

    @Override
    public void onProgressChanged(int progress) {
        // A progress of 0 disables the button and removes its listener, so a tap does nothing
        // until a count above 0 arrives.
        if (progress == 0) {
            clearAllView.setEnabled(false);
            clearAllView.setBackgroundColor(ValuesUtil.getColor(R.color.gray_F6F6F6));
            clearAllView.setTextColor(ValuesUtil.getColor(R.color.gray_999999));
            clearAllView.setOnClickListener(null);
            clearAllView.setText(R.string.transport_clear_all);
        } else {
            clearAllView.setEnabled(true);
            clearAllView.setBackgroundColor(ValuesUtil.getColor(R.color.app_color));
            clearAllView.setTextColor(ValuesUtil.getColor(R.color.white));

            clearAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment is looked up at click time, not when the listener is set, so a
                    // fragment recreated in between is still reached.
                    ViewListener viewListener = getTransportFragment();

                    if(viewListener != null) {
                        viewListener.onViewClicked(view);
                    }
                }
            });

            // The count is formatted into the string resource; for example, progress 5 fills 5
            // into the transport_clear_all__with_num template.
            String message = String.format(ValuesUtil.getString(R.string.transport_clear_all__with_num), progress);
            clearAllView.setText(message);
        }
    }

    public void selectTab(int index) {
        // Sets the page without animation and updates the bar highlight, so the pager and the bar
        // stay in step.
        viewPager.setCurrentItem(index, false);
        bottomBar.setBottombarStatus(index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActionParams params) {
        switch (params.type) {
            case 100:
                bottomBar.showRedPoint();
                break;
            case 101:
                // Type 101 hides the red point only when no upload or download tasks exist and
                // none are active; otherwise it shows the point. Type 102 below runs the same
                // check but only ever hides.
                if (CommonUtils.isNullOrEmpty(TransportProviderHolder.getInstance().getTransportProvider().getUploadTasks())
                        && CommonUtils.isNullOrEmpty(TransportProviderHolder.getInstance().getTransportProvider().getDownloadTasks())
                        && !TransportProviderHolder.getInstance().getTransportProvider().hasActiveTasks()) {
                    bottomBar.hideRedPointWhenClearAll();
                } else {
                    bottomBar.showRedPoint();
                }
                break;
            case 102:
                if (CommonUtils.isNullOrEmpty(TransportProviderHolder.getInstance().getTransportProvider().getUploadTasks())
                        && CommonUtils.isNullOrEmpty(TransportProviderHolder.getInstance().getTransportProvider().getDownloadTasks())
                        && !TransportProviderHolder.getInstance().getTransportProvider().hasActiveTasks()) {
                    bottomBar.hideRedPointWhenClearAll();
                }
                break;
            case 103:
                // Type 103 is also posted by updateUnreadBadge, so this class displays its own
                // unread count through the bus.
                bottomBar.showRedMessage(params.extra);
                break;
            case 104:
                bottomBar.showGuideView1(params.image, params.view);
                break;
        }
    }

    /**
     * 设置角标显示
     * @param count 数量
     */
    public void updateUnreadBadge(int count) {
        // The count goes two ways: the ActionParams(103) event drives the bottom bar's red message
        // through the subscriber above, and BadgeUtil sets the app icon badge.
        EventBus.getDefault().post(new ActionParams(103, count));
        BadgeUtil.setBadgeCount(count);
    }

}
