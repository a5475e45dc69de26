/*
 * Runs login as two pages in a ViewPager that cannot be swiped: user login at index 0 and server
 * settings at index 1. On the first launch, marked by the "isFirstLogin" preference, it opens
 * server settings and then clears that preference so later launches open user login. A new intent
 * always switches to server settings, and Back on that page resets its fields instead of leaving.
 * A third-party login result is passed to the user login fragment. Depending on whether a user
 * name is already stored, it either fetches the profile or saves the auth data and opens the
 * matching main activity.
 */
package com.lanmeto.anyshare.login.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.viewpager.NoScrollViewPager;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.util.FingerprintUtil;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.base.BaseFragment;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.lanmeto.libcommon.global.ActivityCode;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {

    private NoScrollViewPager viewPager;
    /**
     * The order matters: index 0 must be UserLoginFragment and index 1 ServerSettingFragment,
     * because the getters cast by position.
     */
    private ArrayList<BaseFragment> fragments;
    private boolean isFirstLogin = true;
    private LoginAdapter adapter;

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_login, null);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.vp_login);
        viewPager.setScrollable(false);
        return view;
    }

    @Override
    public void initViews() {
        // The guard makes sure the adapter and its fragments are created only once for this
        // activity instance.
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(new UserLoginFragment());
            fragments.add(new ServerSettingFragment());
            adapter = new LoginAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
        }

        // The flag is read before it is overwritten with false below, so true is seen only on the
        // first launch, or until the preference is next cleared.
        isFirstLogin = PrefsUtil.getBoolean("isFirstLogin", true, context);

        if (isFirstLogin) {
            viewPager.setCurrentItem(1, false);
        } else {
            viewPager.setCurrentItem(0, false);
        }

        viewPager.setViewPagerScrollSpeed(1000);
        viewPager.setPageTransformer(true, new ViewPagerAnim());
        PrefsUtil.putBoolean("isFirstLogin", false, context);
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
    public void onBackPressed() {
        // On the server settings page, Back only resets that fragment's fields and stays in the
        // activity.
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            getServerSettingFragment().resetFields();
        } else {
            super.onBackPressed();
        }
    }

    /***
     * 获取传递进来要上传的文件
     */
    public ArrayList<UploadFileInfo> getUploadFileInfos() {
        return this.getIntent().getParcelableArrayListExtra("uploadFileInfos");
    }

    /**
     * 获得用户登录Fragment实例
     */
    public UserLoginFragment getUserLoginFragment() {
        // Fragments attached to the FragmentManager are checked first, since after recreation
        // those may be different instances from the ones in the list. A list built in the fallback
        // below is never given to the adapter.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof UserLoginFragment) {
                return (UserLoginFragment) fragment;
            }
        }

        if (fragments != null) {
            return (UserLoginFragment) fragments.get(0);
        } else {
            fragments = new ArrayList<>();
            fragments.add(new UserLoginFragment());
            fragments.add(new ServerSettingFragment());
            return (UserLoginFragment) fragments.get(0);
        }
    }

    /**
     * 获得服务器设置Fragment实例
     */
    public ServerSettingFragment getServerSettingFragment() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof ServerSettingFragment) {
                return (ServerSettingFragment) fragment;
            }
        }

        // With no attached ServerSettingFragment, this falls back to position 1 of the fragments
        // list.
        return (ServerSettingFragment) fragments.get(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UserLoginFragment userLoginFragment = getUserLoginFragment();
        // The switch is on resultCode, not requestCode; any result other than
        // CODE_THIRD_LOGIN_JUMP is ignored.
        switch (resultCode) {
            case ActivityCode.CODE_THIRD_LOGIN_JUMP:
                AuthInfoNew authInfoNew = (AuthInfoNew) data.getSerializableExtra("authinfonew");
                // An empty stored "username" leads to a profile fetch. Otherwise the auth info and
                // user row are saved, the account's files are cleaned, and the Five or standard
                // main activity starts with any upload list.
                if ("".equals(PrefsUtil.getString("username", "", context))) {
                    userLoginFragment.fetchUserInfo(authInfoNew);
                } else if (FingerprintUtil.isFiveVersion(context)) {
                    userLoginFragment.saveAuthInfo(authInfoNew);
                    userLoginFragment.saveFiveUserDb();
                    SdcardFileUtil sdcardFileUtil = new SdcardFileUtil(context);
                    sdcardFileUtil.cleanUserFiles(PrefsUtil.getAccount(context));
                    Intent intent = new Intent(context, Five_MainActivity.class);
                    ArrayList<UploadFileInfo> uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
                    if (uploadFileInfos != null) {
                        intent.putExtra("uploadFileInfos", uploadFileInfos);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    userLoginFragment.saveAuthInfo(authInfoNew);
                    userLoginFragment.saveUserDb();
                    SdcardFileUtil sdcardFileUtil = new SdcardFileUtil(context);
                    sdcardFileUtil.cleanUserFiles(PrefsUtil.getAccount(context));
                    Intent intent = new Intent(context, MainActivity.class);
                    ArrayList<UploadFileInfo> uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
                    if (uploadFileInfos != null) {
                        intent.putExtra("uploadFileInfos", uploadFileInfos);
                    }
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to this activity jumps to the server settings page without
        // animation.
        viewPager.setCurrentItem(1, false);
    }


    /**
     * Pages at or left of centre stay as they are, while a page moving in from the right fades and
     * shrinks in place. At position 0.5 the alpha is 0.5, translationX is -0.5 times the width to
     * cancel the slide, and the scale is 0.75 + 0.25 × 0.5 = 0.875.
     */
    public class ViewPagerAnim implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            if (position < -1) { // [-Infinity,-1)
                view.setAlpha(0);
            } else if (position <= 0) { //[-1,0]
                //use the default slide transition when moving to the left page 1.0 -> 0.0
                view.setAlpha(1);

                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                //Fade the page out.
                view.setAlpha(1 - position);
                //Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);
                //Scale the page down (between 0.75 and 1)
                float scaleFactor = 0.75f + (1 - 0.75f) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // Pages more than one width away either side are hidden by setting their alpha to
                // 0.
                view.setAlpha(0);
            }
        }
    }
}
