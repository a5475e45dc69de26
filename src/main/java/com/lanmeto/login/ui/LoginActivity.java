/*
 * Hosts login as a two-page pager that the user cannot swipe: index 0 is UserLoginFragment and
 * index 1 is ServerSettingFragment. It opens on the settings page while no domain is saved. Back
 * on that page never leaves the activity. A result from a third-party login stores the returned
 * tokens and either fetches user info or moves to one of two main screens. Both fragment getters
 * prefer the instances the fragment manager actually holds and fall back to the fragments list.
 */
package com.lanmeto.login.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.helper.StatusBarHelper;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.NoScrollViewPager;
import com.lanmeto.login.R;
import com.lanmeto.modulebase.provider.FiveProvider;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

import java.util.ArrayList;

/**
 * 登陆Activity
 */
@Route(path = "/login/LoginActivity")
public class LoginActivity extends BaseActivity {
    /**
     * These two fields are filled by ARouter inject in initView. They must not be used before that
     * call.
     */
    @Autowired(name = "/zfive/NetServiceHelper")
    NetServiceHelperProvider netServiceHelper;

    @Autowired(name = "/zfive/FiveProvider")
    FiveProvider fiveProvider;

    /**
     * Swiping is turned off in createContentView, so pages change only through setCurrentItem
     * calls.
     */
    private NoScrollViewPager viewPager;
    /**
     * Backs the pager adapter; the index order 0 login, 1 settings is relied on by both getters
     * and by onBackPressed.
     */
    private ArrayList<BaseFragment> fragments;

    @Override
    public View createContentView() {
        View layoutView = View.inflate(activityContext, R.layout.activity_login, null);
        viewPager = (NoScrollViewPager) layoutView.findViewById(R.id.vp_login);
        viewPager.setScrollable(false);
        return layoutView;
    }

    @Override
    public void onBackPressed() {
        // On the settings page, back never closes the activity. With a saved domain it hands off
        // to the settings fragment's restoreSavedValues; without one it only shows a toast.
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            if (!TextUtils.isEmpty(SharedPreference.getDomain())) {
                getServerSettingFragment().restoreSavedValues();
            } else {
                ToastUtils.showMessage(R.string.login_set_serverinfo);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to a running instance jumps straight to the settings page
        // without animation. setIntent is not called, so getIntent still returns the intent the
        // activity started with.
        viewPager.setCurrentItem(1, false);
    }

    @Override
    protected void onDestroy() {
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UserLoginFragment loginFragment = getUserLoginFragment();
        // Dispatch is on resultCode rather than requestCode, and only the third-party login code
        // is handled. data must then carry an AuthInfoNew under "authinfonew".
        switch (resultCode) {
            case ActivityCode.CODE_THIRD_LOGIN_JUMP:
                AuthInfoNew newTicket = (AuthInfoNew) data.getSerializableExtra("authinfonew");
                // With no stored username, the ticket goes to fetchUserInfo. Otherwise tokens and
                // user are saved here, and the app moves to a main screen.
                if ("".equals(SharedPreference.getString("username", ""))) {
                    loginFragment.fetchUserInfo(newTicket);
                } else {
                    if (SystemUtil.isFiveVersion()) {
                        // The callback is registered before anything else so that
                        // fiveProvider.refreshData runs once the connection comes up.
                        netServiceHelper.setConnectionCallback(new NetServiceHelperProvider.ConnectionCallback() {
                            @Override
                            public void onConnected() {
                                fiveProvider.refreshData();
                            }
                        });
                        loginFragment.saveAuthTokens(newTicket);
                        loginFragment.saveCurrentUser();
                        //创建本地存储文件
                        SdcardFileUtil sd = new SdcardFileUtil();
                        sd.creatSDDir(SharedPreference.getAccount());
                        // Upload info from the launching intent is forwarded to the main screen,
                        // and this activity then finishes.
                        ArrayList<UploadFileInfo> uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
                        ARouter.getInstance().build("/zfive/main/Five_MainActivity").withParcelableArrayList("uploadFileInfos", uploadFileInfos).navigation();
                        finish();
                    } else {
                        loginFragment.saveAuthTokens(newTicket);
                        loginFragment.saveCurrentUser();
                        //创建本地存储文件
                        SdcardFileUtil sd = new SdcardFileUtil();
                        sd.creatSDDir(SharedPreference.getAccount());
                        ArrayList<UploadFileInfo> uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
                        ARouter.getInstance().build("/main/MainActivity").withParcelableArrayList("uploadFileInfos", uploadFileInfos).navigation();
                        finish();
                    }
                }
                break;
        }
    }

    public UserLoginFragment getUserLoginFragment() {
        // The instance attached to the fragment manager is searched for first because it is the
        // one on screen.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserLoginFragment) {
                return (UserLoginFragment) fragment;
            }
        }

        if (fragments != null) {
            return (UserLoginFragment) fragments.get(0);
        } else {
            // If this runs before initView, initView finds the list non-null and skips creating
            // the adapter.
            fragments = new ArrayList<>();
            fragments.add(new UserLoginFragment());
            fragments.add(new ServerSettingFragment());
            return (UserLoginFragment) fragments.get(0);
        }
    }

    /**
     * The fallback relies on the list built in initView or getUserLoginFragment, with
     * ServerSettingFragment at index 1.
     */
    public ServerSettingFragment getServerSettingFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ServerSettingFragment) {
                return (ServerSettingFragment) fragment;
            }
        }
        return (ServerSettingFragment) fragments.get(1);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void initView() {
        // Must run before anything reads netServiceHelper or fiveProvider.
        ARouter.getInstance().inject(this);//注入@Autowired字段
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(new UserLoginFragment());
            fragments.add(new ServerSettingFragment());
            PagerFragmentAdapter pagerFragmentAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerFragmentAdapter);
        }
        // An empty saved domain opens the settings page (1); any saved domain opens login (0).
        int currentIndex = TextUtils.isEmpty(SharedPreference.getDomain()) ? 1 : 0;
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.setViewPagerScrollSpeed(1000);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        SharedPreference.putBoolean("isFirstLogin", false);

        boolean isDisable = getIntent().getBooleanExtra("isDisallowable", false);
        // When the caller sets isDisallowable, the system's app-details settings screen is opened
        // for this package.
        if (isDisable) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activityContext.getPackageName(), null));
            activityContext.startActivity(intent);
        }
    }

    @Override
    protected void setupStatusBar() {
        StatusBarHelper.setStatusBarColor(this, ValuesUtil.getColor(R.color.app_start_background));
        StatusBarHelper.setLightStatusBar(this);
    }

    public ArrayList<UploadFileInfo> getUploadFileInfos() {
        // Returns null when the launching intent has no such extra.
        return getIntent().getParcelableArrayListExtra("uploadFileInfos");
    }

    /**被拒绝权限的回调方法*/
    @Override
    public void onPhoneStateDenied() {
        ToastUtils.showMessage("为了您的使用体验，需要读取设备信息，请您前去设置中，打开获取手机信息权限！");
    }

    /**
     * Smallest size the incoming page shrinks to, as a fraction of full size.
     */
    private static final float MIN_SCALE = 0.75f;

    public class DepthPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            int pageWidth = page.getWidth();

            if (position < -1) {
                page.setAlpha(0);
            } else if (position <= 0) {
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else if (position <= 1) {
                page.setAlpha(1 - position);
                page.setTranslationX(pageWidth * -position);
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else {
                page.setAlpha(0);
            }
        }
    }
}
