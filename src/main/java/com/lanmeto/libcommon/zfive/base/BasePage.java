package com.lanmeto.libcommon.zfive.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A part of a screen with its own view: the view is made when the part is created, onReady runs
 * when the host calls init() once the view is in place.
 */
public abstract class BasePage {
    public Activity activity;
    public Context context;
    public View rootView;
    public Five_BaseFragment fragment;

    public BasePage(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.rootView = createRootView();
    }

    public BasePage(Activity activity, Five_BaseFragment fragment) {
        this(activity);
        this.fragment = fragment;
    }

    public abstract View createRootView();

    public abstract void onReady();

    public void init() {
        onReady();
    }
}
