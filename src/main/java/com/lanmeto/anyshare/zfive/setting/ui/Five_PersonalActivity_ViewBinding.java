/*
 * Connects Five_PersonalActivity's six annotated views and its back-row click to views found under
 * a root, and undoes that in unbind. The one-argument form roots the lookup at the window's decor
 * view, so the layout must be inflated into the window first.
 */
package com.lanmeto.anyshare.zfive.setting.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;

public class Five_PersonalActivity_ViewBinding implements Unbinder {
    private Five_PersonalActivity target;

    private View backView;

    @UiThread
    public Five_PersonalActivity_ViewBinding(Five_PersonalActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public Five_PersonalActivity_ViewBinding(final Five_PersonalActivity target, View source) {
        this.target = target;

        // Each lookup throws if its id is absent or has another type, naming the field from the
        // quoted text; all six must exist in the layout.
        target.tv_head = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tv_head'", ImageView.class);
        target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", Five_ASTextView.class);
        target.tv_displayname = Utils.findRequiredViewAsType(source, R.id.tv_displayname, "field 'tv_displayname'", Five_ASTextView.class);
        target.tv_usertype = Utils.findRequiredViewAsType(source, R.id.tv_usertype, "field 'tv_usertype'", Five_ASTextView.class);
        target.tv_department = Utils.findRequiredViewAsType(source, R.id.tv_department, "field 'tv_department'", Five_ASTextView.class);
        target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tv_email'", Five_ASTextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.ll_personal_back, "method 'onClickView'");
        backView = view;
        // Clicks pass through the debouncing listener, which drops rapid repeats, then reach
        // onClickView, which finishes the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickView(p0);
            }
        });
    }

    /**
     * Nulling target first makes a second unbind throw; the six fields and the click listener are
     * then cleared so the views stop referencing the activity.
     */
    @Override
    @CallSuper
    public void unbind() {
        Five_PersonalActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_head = null;
        target.tv_username = null;
        target.tv_displayname = null;
        target.tv_usertype = null;
        target.tv_department = null;
        target.tv_email = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
