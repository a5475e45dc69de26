/*
 * Binds the view fields of AddLabelActivity by id and forwards clicks on ll_back, tv_save, tv_add
 * and tv_cancel to onClickView through debouncing listeners. The constructor must run after the
 * content view exists, because every lookup is required and fails on a missing id. unbind reverses
 * the binding by nulling the fields and detaching the four listeners, and it may be called only
 * once.
 */
package com.lanmeto.anyshare.label.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.widget.ASTextView;
import com.google.android.flexbox.FlexboxLayout;

public class AddLabelActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private AddLabelActivity target;

    /**
     * The four clickable views are kept here so unbind can detach their listeners after the
     * activity fields are cleared.
     */
    private View llBackView;
    private View saveView;
    private View addView;
    private View cancelView;

    @UiThread
    public AddLabelActivity_ViewBinding(AddLabelActivity target) {
        // Uses the window's decor view as the search root, so the activity's content must already
        // be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddLabelActivity_ViewBinding(final AddLabelActivity target, View source) {
        this.target = target;

        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", ASTextView.class);
        //代理方式处理点击事件
        View view = Utils.findRequiredView(source, R.id.ll_back, "field 'll_back' and method 'onClickView'");
        target.ll_back = view;
        llBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Each listener captures target, so the view holds the activity until the listener
                // is removed in unbind.
                target.onClickView(clickedView);
            }
        });
        //代理方式处理点击事件
        view = Utils.findRequiredView(source, R.id.tv_save, "field 'tv_save' and method 'onClickView'");
        target.tv_save = Utils.castView(view, R.id.tv_save, "field 'tv_save'", ASTextView.class);
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickView(clickedView);
            }
        });
        //代理方式处理点击事件
        view = Utils.findRequiredView(source, R.id.tv_add, "field 'tv_add' and method 'onClickView'");
        target.tv_add = Utils.castView(view, R.id.tv_add, "field 'tv_add'", ASTextView.class);
        addView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickView(clickedView);
            }
        });
        //代理方式处理点击事件
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'onClickView'");
        target.tv_cancel = Utils.castView(view, R.id.tv_cancel, "field 'tv_cancel'", ASTextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickView(clickedView);
            }
        });
        target.flexbox_layout = Utils.findRequiredViewAsType(source, R.id.flexbox_layout, "field 'flexbox_layout'", FlexboxLayout.class);
        target.et_tag = Utils.findRequiredViewAsType(source, R.id.et_tag, "field 'et_tag'", EditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddLabelActivity target = this.target;
        if (target == null) {
            // A second call throws instead of silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tv_title = null;
        target.ll_back = null;
        target.tv_save = null;
        target.tv_add = null;
        target.tv_cancel = null;
        target.flexbox_layout = null;
        target.et_tag = null;
        target.recyclerView = null;

        // Removing the listeners drops the references from the views to the captured activity.
        llBackView.setOnClickListener(null);
        llBackView = null;
        saveView.setOnClickListener(null);
        saveView = null;
        addView.setOnClickListener(null);
        addView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
