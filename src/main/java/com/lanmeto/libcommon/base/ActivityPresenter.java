/*
 * Base for presenters bound to an Activity and optionally a BaseFragment. Each constructor stores
 * these and sets context to the activity. It then builds view through the subclass's createView,
 * so subclass field initializers have not run yet when createView is called.
 */
package com.lanmeto.libcommon.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class ActivityPresenter {
    public Activity activity;
    public BaseFragment fragment;
    public Context context;
    public View view;

    public ActivityPresenter(Activity activity) {
        this.activity = activity;
        this.context = this.activity;
        view = createView();
    }

    public ActivityPresenter(Activity activity, BaseFragment fragmenet) {
        this.activity = activity;
        this.fragment = fragmenet;
        this.context = this.activity;
        view = createView();
    }

    /**
     * 初始化View
     *
     * @return view
     */
    public abstract View createView();

    public void onReady() {
    }

}
