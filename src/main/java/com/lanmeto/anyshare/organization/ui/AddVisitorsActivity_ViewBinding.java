/*
 * Wires AddVisitorsActivity's annotated fields to views in its layout. It routes clicks on the OK,
 * cancel and back views to onClickView through debouncing listeners. The constructor looks up each
 * required view and assigns it to the activity. unbind reverses this by nulling those fields and
 * detaching the three click listeners, and it may run only once.
 */
package com.lanmeto.anyshare.organization.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.listview.SearchSwipeRefreshListView;

public class AddVisitorsActivity_ViewBinding implements Unbinder {
    private AddVisitorsActivity target;

    private View viewTvOk;
    private View viewTvCancel;
    private View viewBackIcon;

    @UiThread
    public AddVisitorsActivity_ViewBinding(AddVisitorsActivity target) {
        // Without an explicit source, views are searched under the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddVisitorsActivity_ViewBinding(final AddVisitorsActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup throws when the id is missing from the layout, and its message names
        // the field or method involved.
        target.lv_visitors = Utils.findRequiredViewAsType(source, R.id.lv_visitors, "field 'lv_visitors'", SearchSwipeRefreshListView.class);
        target.tv_depname = Utils.findRequiredViewAsType(source, R.id.tv_depname, "field 'tv_depname'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tv_ok' and method 'onClickView'");
        target.tv_ok = Utils.castView(view, R.id.tv_ok, "field 'tv_ok'", TextView.class);
        // The clickable views are kept so that unbind can remove their listeners after the
        // target's fields are cleared.
        viewTvOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'onClickView'");
        target.tv_cancel = Utils.castView(view, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
        viewTvCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_back_icon, "field 'll_back_icon' and method 'onClickView'");
        target.ll_back_icon = view;
        viewBackIcon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        // The network error panel gets no listener, so no reference to it is stored.
        target.ll_network_exception = Utils.findRequiredView(source, R.id.ll_network_exception, "field 'll_network_exception'");
    }

    @Override
    @CallSuper
    public void unbind() {
        AddVisitorsActivity target = this.target;
        // A second unbind throws, because target is nulled on the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.lv_visitors = null;
        target.tv_depname = null;
        target.tv_ok = null;
        target.tv_cancel = null;
        target.ll_back_icon = null;
        target.ll_network_exception = null;

        viewTvOk.setOnClickListener(null);
        viewTvOk = null;
        viewTvCancel.setOnClickListener(null);
        viewTvCancel = null;
        viewBackIcon.setOnClickListener(null);
        viewBackIcon = null;
    }
}
