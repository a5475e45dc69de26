/*
 * Binds the views of Five_InnerLinkActivity in ButterKnife's generated style: the constructor
 * finds each required view under a root, casts it into the activity's field, and gives four of
 * them a debouncing click listener that calls the activity's onClickView with the clicked view, so
 * that method tells them apart by the view it receives. Those four listener views are also kept
 * here so unbind can detach them. unbind nulls every bound field and listener and throws if it is
 * called a second time.
 */
package com.lanmeto.anyshare.zfive.inner.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;

public class Five_InnerLinkActivity_ViewBinding implements Unbinder {
    private Five_InnerLinkActivity target;

    private View innerCancelView;
    private View innerSaveView;
    private View innerCopyView;
    private View innerVisitView;

    @UiThread
    public Five_InnerLinkActivity_ViewBinding(Five_InnerLinkActivity target) {
        // Uses the window's decor view as the root, so it has to run after the activity's layout
        // is set, or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public Five_InnerLinkActivity_ViewBinding(final Five_InnerLinkActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException when the id is missing, with the quoted
        // description naming the field and method in the message; castView throws likewise when
        // the view is not of the given class.
        view = Utils.findRequiredView(source, R.id.tv_inner_cancel, "field 'tv_inner_cancel' and method 'onClickView'");
        target.tv_inner_cancel = Utils.castView(view, R.id.tv_inner_cancel, "field 'tv_inner_cancel'", Five_ASTextView.class);
        innerCancelView = view;
        // The debouncing listener drops a click that arrives while an earlier click from any
        // debouncing listener is still pending on the main loop, so quick repeated taps on cancel,
        // save, copy or visit reach onClickView once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", Five_ASTextView.class);
        view = Utils.findRequiredView(source, R.id.tv_inner_save, "field 'tv_inner_save' and method 'onClickView'");
        target.tv_inner_save = Utils.castView(view, R.id.tv_inner_save, "field 'tv_inner_save'", Five_ASTextView.class);
        innerSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        target.et_inner_link = Utils.findRequiredViewAsType(source, R.id.et_inner_link, "field 'et_inner_link'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_inner_copy, "field 'tv_inner_copy' and method 'onClickView'");
        target.tv_inner_copy = Utils.castView(view, R.id.tv_inner_copy, "field 'tv_inner_copy'", Five_ASTextView.class);
        innerCopyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_inner_visit, "field 'rl_inner_visit' and method 'onClickView'");
        target.rl_inner_visit = Utils.castView(view, R.id.rl_inner_visit, "field 'rl_inner_visit'", RelativeLayout.class);
        innerVisitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        target.lv_inner = Utils.findRequiredViewAsType(source, R.id.lv_inner, "field 'lv_inner'", ListView.class);
        target.ll_inner_layout = Utils.findRequiredViewAsType(source, R.id.ll_inner_layout, "field 'll_inner_layout'", LinearLayout.class);
        target.tv_no_owner = Utils.findRequiredViewAsType(source, R.id.tv_no_owner, "field 'tv_no_owner'", Five_ASTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Five_InnerLinkActivity target = this.target;
        // Clearing target before the rest makes a second unbind fail at once instead of touching
        // already cleared state.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_inner_cancel = null;
        target.tv_title = null;
        target.tv_inner_save = null;
        target.et_inner_link = null;
        target.tv_inner_copy = null;
        target.rl_inner_visit = null;
        target.lv_inner = null;
        target.ll_inner_layout = null;
        target.tv_no_owner = null;

        // The anonymous listeners capture the activity; detaching them drops that reference from
        // the views.
        innerCancelView.setOnClickListener(null);
        innerCancelView = null;
        innerSaveView.setOnClickListener(null);
        innerSaveView = null;
        innerCopyView.setOnClickListener(null);
        innerCopyView = null;
        innerVisitView.setOnClickListener(null);
        innerVisitView = null;
    }
}
