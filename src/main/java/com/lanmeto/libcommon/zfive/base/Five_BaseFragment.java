package com.lanmeto.libcommon.zfive.base;

import android.app.Activity;
import android.content.Context;

import com.lanmeto.libcommon.base.BaseFragment;

/**
 * Base of the v5 fragments: the host as context and activity, initData once the host is created,
 * onFragmentVisible / onFragmentInvisible as the page is shown and hidden.
 */
public abstract class Five_BaseFragment extends BaseFragment {
    public Context context;
    public Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
    }

    protected void initData() {
    }

    protected void onFragmentVisible() {
    }

    protected void onFragmentInvisible() {
    }

    @Override
    protected void initViews() {
        initData();
    }

    @Override
    protected void onLazyLoad() {
        onFragmentVisible();
    }

    @Override
    protected void onUserInvisible() {
        onFragmentInvisible();
    }
}
