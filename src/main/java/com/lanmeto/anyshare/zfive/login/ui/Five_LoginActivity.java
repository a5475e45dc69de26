/*
 * Hosts the login flow as a two-page pager that swipes cannot move: page 0 is the user login
 * fragment and page 1 the server settings fragment. Pages change only through setCurrentItem calls
 * from this activity and from the fragments, which fetch the pager through getViewPager. The very
 * first launch, tracked by a stored flag, opens on the server settings page. Results from an
 * authentication activity arrive in onActivityResult and go to the login fragment, which either
 * finishes user setup or hands over to the main screen. The fragment getters prefer instances the
 * fragment manager already holds and fall back to the local list.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.viewpager.Five_NoScrollViewPager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.bean.login.Five_AuthInfoNew;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面
 */
public class Five_LoginActivity extends BaseActivity {
    /**
     * Pages in adapter order; index 0 must stay the user login fragment and index 1 the server
     * settings fragment, since the getters and the page numbers used throughout rely on it. Nulled
     * in onDestroy.
     */
    private ArrayList<Five_BaseFragment> fragments;
    private FragmentListAdapter pagerAdapter;
    /**
     * Set in initView from the stored flag; true only when the flag was never written, because
     * initView writes false right after reading it.
     */
    private boolean isFirstLogin = true;
    private Five_NoScrollViewPager viewPager;
    /**
     * Smallest scale the transformer applies, reached by a page sitting a full page to the right
     * (position 1).
     */
    private static final float MIN_SCALE = 0.75f;

    /**
     * Searches the fragments the manager has attached first, so the instance actually on screen is
     * returned even if the manager recreated it; only when none is found does it fall back to list
     * index 1, which needs initView to have built the list.
     */
    public Five_ServerSettingFragment getServerSettingFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof Five_ServerSettingFragment) {
                return (Five_ServerSettingFragment) fragment;
            }
        }
        return (Five_ServerSettingFragment) this.fragments.get(1);
    }

    public Five_UserLoginFragment getUserLoginFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof Five_UserLoginFragment) {
                return (Five_UserLoginFragment) fragment;
            }
        }
        // With no attached instance, the local list is used; if it is null (before initView or
        // after onDestroy), a fresh two-entry list is built in the same order as initView and its
        // login fragment returned.
        if (this.fragments != null) {
            return (Five_UserLoginFragment) this.fragments.get(0);
        } else {
            this.fragments = new ArrayList<>();
            this.fragments.add(new Five_UserLoginFragment());
            this.fragments.add(new Five_ServerSettingFragment());
            return (Five_UserLoginFragment) this.fragments.get(0);
        }
    }

    public ViewPager getViewPager() {
        return this.viewPager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Five_UserLoginFragment loginFragment = getUserLoginFragment();
        // Any request code is handled alike; only RESULT_OK matters, and the extra "authinfonew"
        // carries the authentication data.
        if (resultCode == RESULT_OK) {
            Five_AuthInfoNew authInfo = (Five_AuthInfoNew) data
                    .getSerializableExtra("authinfonew");
            loginFragment.onAuthLoginSuccess(authInfo);

            String loginUserId = AppPreferences.getStringValue("username", "", activityContext);
            // An empty stored username means no user has been set up yet, so the fragment
            // processes the auth info itself; otherwise user data is prepared, the cache directory
            // for the stored account is ensured, and the main screen replaces this activity.
            if ("".equals(loginUserId)) {
                loginFragment.handleAuthInfo(authInfo);
            } else {
                loginFragment.prepareUserData();
                FileCacheManager fileCacheManager = new FileCacheManager(activityContext);
                fileCacheManager
                        .ensureCacheDir(AppPreferences.getAccount(activityContext));
                startActivity(new Intent(activityContext, Five_MainActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the server settings page, Back discards edits and returns to page 0 via resetFields
        // instead of leaving the activity.
        if (this.viewPager != null && this.viewPager.getCurrentItem() == 1) {
            getServerSettingFragment().resetFields();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        if (this.fragments != null) {
            this.fragments.clear();
            this.fragments = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for an existing instance jumps straight to the server settings page without
        // animation.
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public void initView() {
        // The list and adapter are built only once; later calls only reapply the start page and
        // pager settings.
        if (fragments == null) {
            fragments = new ArrayList<Five_BaseFragment>();
            fragments.add(new Five_UserLoginFragment());
            fragments.add(new Five_ServerSettingFragment());
            pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);

        }
        // Reads the flag with default true and stores false at the end, so only the first run
        // opens on server settings (page 1); every later run opens on the login page.
        isFirstLogin = AppPreferences.getBooleanValue("isFirstLogin", true, activityContext);
        if (isFirstLogin) {
            viewPager.setCurrentItem(1, false);
        } else {
            viewPager.setCurrentItem(0, false);
        }
        // Scroll speed and the fade-scale transformer govern how the programmatic page switches
        // look.
        viewPager.setViewPagerScrollSpeed(1000);
        viewPager.setPageTransformer(true, new FadeScaleTransformer());
        AppPreferences.setBooleanValue("isFirstLogin", false, activityContext);
    }

    @Override
    public View createContentView() {
        View rootview = View.inflate(activityContext, R.layout.zfive_activity_login, null);
        // The pager is captured here and used without a null check by initView and onNewIntent, so
        // this must run before them; scrolling is turned off so only code can change pages.
        viewPager = (Five_NoScrollViewPager) rootview.findViewById(R.id.vp_login);
        viewPager.setScrollable(false);
        return rootview;
    }

    public class FadeScaleTransformer implements ViewPager.PageTransformer {

        /**
         * position is the page's offset from the current page in page widths, negative to the left
         * and positive to the right. Pages at or left of centre stay fully visible at normal size,
         * while the page on the right fades and shrinks in place instead of sliding.
         */
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Example: at position 0.5 alpha is 0.5, translationX is -0.5 page widths, and
                // scale is 0.75 + 0.25 * 0.5 = 0.875; at position 1 the page is invisible at scale
                // 0.75.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
