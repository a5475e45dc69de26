/*
 * Connects a Five_ShareMessageActivity to its views, and routes the back and mark-all clicks to
 * the activity's onClickView. The one-argument constructor uses the window's decor view as the
 * search root, and the two-argument one accepts any root. unbind clears the activity's view fields
 * and removes both listeners. It nulls target first, so a second call throws
 * IllegalStateException.
 */
package com.lanmeto.anyshare.zfive.setting.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.listview.Five_XSwipeRefreshListView;

public class Five_ShareMessageActivity_ViewBinding implements Unbinder {
    private Five_ShareMessageActivity target;

    private View viewAllRead;
    private View viewBack;

    @UiThread
    public Five_ShareMessageActivity_ViewBinding(Five_ShareMessageActivity target) {
        // Using the decor view as the source searches the activity's whole window for each id.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public Five_ShareMessageActivity_ViewBinding(final Five_ShareMessageActivity target, View source) {
        this.target = target;

        View view;
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", Five_ASTextView.class);
        // tv_all_read is both a field and a click target. It is looked up once and then cast, so a
        // single view object carries both roles.
        view = Utils.findRequiredView(source, R.id.tv_all_read, "field 'tv_all_read' and method 'onClickView'");
        target.tv_all_read = Utils.castView(view, R.id.tv_all_read, "field 'tv_all_read'", Five_ASTextView.class);
        viewAllRead = view;
        // The debouncing listener keeps a quick double tap from opening the mark-all dialog twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        target.lv_message = Utils.findRequiredViewAsType(source, R.id.lv_message, "field 'lv_message'", Five_XSwipeRefreshListView.class);
        target.lv_tip = Utils.findRequiredViewAsType(source, R.id.lv_tip, "field 'lv_tip'", LinearLayout.class);
        target.iv_tip = Utils.findRequiredViewAsType(source, R.id.iv_tip, "field 'iv_tip'", ImageView.class);
        target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", Five_ASTextView.class);
        // ll_back is kept only in viewBack so its listener can be removed later. The activity has
        // no field for it.
        view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClickView'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        Five_ShareMessageActivity target = this.target;
        // A repeated unbind reaches this check with target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_title = null;
        target.tv_all_read = null;
        target.lv_message = null;
        target.lv_tip = null;
        target.iv_tip = null;
        target.tv_tip = null;

        // Removing the listeners before dropping the references stops later taps from calling into
        // the activity after unbind.
        viewAllRead.setOnClickListener(null);
        viewAllRead = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
