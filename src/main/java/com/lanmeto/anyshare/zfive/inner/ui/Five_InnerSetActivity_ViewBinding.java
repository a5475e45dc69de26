/*
 * Binds the views of Five_InnerSetActivity in ButterKnife's generated style. The constructor looks
 * up each required view under the root and stores it, cast, in the activity's field; for each of
 * show, preview, download, copy, update, create and delete it binds an allow and a refuse
 * checkbox, for owner only an allow checkbox, and then the forever and date views. Only the cancel
 * text, save text and date text get click listeners, all calling the activity's onClickView; no
 * checkbox gets a listener here. unbind clears every field and those three listeners and may run
 * only once.
 */
package com.lanmeto.anyshare.zfive.inner.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;

public class Five_InnerSetActivity_ViewBinding implements Unbinder {
    private Five_InnerSetActivity target;

    /**
     * Kept only so unbind can remove the listeners; the other bound views have no listener to
     * remove.
     */
    private View innerSetCancelView;
    private View innerSetSaveView;
    private View innerDateView;

    @UiThread
    public Five_InnerSetActivity_ViewBinding(Five_InnerSetActivity target) {
        // Roots the lookups at the window's decor view, so the layout must already be set or the
        // first required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public Five_InnerSetActivity_ViewBinding(final Five_InnerSetActivity target, View source) {
        this.target = target;

        View view;
        // The description string appears only in the exception thrown when the id is absent or the
        // view is of another class.
        view = Utils.findRequiredView(source, R.id.tv_inner_set_cancel, "field 'tv_inner_set_cancel' and method 'onClickView'");
        target.tv_inner_set_cancel = Utils.castView(view, R.id.tv_inner_set_cancel, "field 'tv_inner_set_cancel'", Five_ASTextView.class);
        innerSetCancelView = view;
        // Debounced like the other two listeners: a click arriving while an earlier debounced
        // click is still pending on the main loop is dropped, so a fast double tap reaches
        // onClickView once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", Five_ASTextView.class);
        view = Utils.findRequiredView(source, R.id.tv_inner_set_save, "field 'tv_inner_set_save' and method 'onClickView'");
        target.tv_inner_set_save = Utils.castView(view, R.id.tv_inner_set_save, "field 'tv_inner_set_save'", Five_ASTextView.class);
        innerSetSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        // From here each view is only stored in its field; no listener is attached to these here.
        target.tv_inner_visiter = Utils.findRequiredViewAsType(source, R.id.tv_inner_visiter, "field 'tv_inner_visiter'", Five_ASTextView.class);
        target.cb_inner_set_allow_show = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_show, "field 'cb_inner_set_allow_show'", CheckBox.class);
        target.cb_inner_set_refuse_show = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_show, "field 'cb_inner_set_refuse_show'", CheckBox.class);
        // Show has no container bound, only its two checkboxes; each later permission has a
        // container followed by its allow and then its refuse checkbox.
        target.ll_inner_set_preview = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_preview, "field 'll_inner_set_preview'", LinearLayout.class);
        target.cb_inner_set_allow_preview = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_preview, "field 'cb_inner_set_allow_preview'", CheckBox.class);
        target.cb_inner_set_refuse_preview = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_preview, "field 'cb_inner_set_refuse_preview'", CheckBox.class);
        target.ll_inner_set_download = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_download, "field 'll_inner_set_download'", LinearLayout.class);
        target.cb_inner_set_allow_download = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_download, "field 'cb_inner_set_allow_download'", CheckBox.class);
        target.cb_inner_set_refuse_download = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_download, "field 'cb_inner_set_refuse_download'", CheckBox.class);
        target.ll_inner_set_copy = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_copy, "field 'll_inner_set_copy'", LinearLayout.class);
        target.cb_inner_set_allow_copy = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_copy, "field 'cb_inner_set_allow_copy'", CheckBox.class);
        target.cb_inner_set_refuse_copy = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_copy, "field 'cb_inner_set_refuse_copy'", CheckBox.class);
        target.ll_inner_set_update = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_update, "field 'll_inner_set_update'", LinearLayout.class);
        target.cb_inner_set_allow_update = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_update, "field 'cb_inner_set_allow_update'", CheckBox.class);
        target.cb_inner_set_refuse_update = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_update, "field 'cb_inner_set_refuse_update'", CheckBox.class);
        target.ll_inner_set_newcreate = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_newcreate, "field 'll_inner_set_newcreate'", LinearLayout.class);
        target.cb_inner_set_allow_newcreate = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_newcreate, "field 'cb_inner_set_allow_newcreate'", CheckBox.class);
        target.cb_inner_set_refuse_newcreate = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_newcreate, "field 'cb_inner_set_refuse_newcreate'", CheckBox.class);
        target.ll_inner_set_delete = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_delete, "field 'll_inner_set_delete'", LinearLayout.class);
        target.cb_inner_set_allow_delete = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_delete, "field 'cb_inner_set_allow_delete'", CheckBox.class);
        target.cb_inner_set_refuse_delete = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_delete, "field 'cb_inner_set_refuse_delete'", CheckBox.class);
        // Owner breaks the pattern with a single allow checkbox and no refuse checkbox.
        target.ll_inner_set_owner = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_owner, "field 'll_inner_set_owner'", LinearLayout.class);
        target.cb_inner_set_allow_owner = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_owner, "field 'cb_inner_set_allow_owner'", CheckBox.class);
        // The forever row, text and checkbox come before the appointed-date text, the date text
        // and its checkbox.
        target.rl_inner_perm_date_forever = Utils.findRequiredViewAsType(source, R.id.rl_inner_perm_date_forever, "field 'rl_inner_perm_date_forever'", RelativeLayout.class);
        target.tv_inner_forever = Utils.findRequiredViewAsType(source, R.id.tv_inner_forever, "field 'tv_inner_forever'", Five_ASTextView.class);
        target.cb_inner_set_forever = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_forever, "field 'cb_inner_set_forever'", CheckBox.class);
        target.tv_inner_date_appoint = Utils.findRequiredViewAsType(source, R.id.tv_inner_date_appoint, "field 'tv_inner_date_appoint'", Five_ASTextView.class);
        // The date text is the only view after the save button that gets a click listener.
        view = Utils.findRequiredView(source, R.id.tv_inner_date, "field 'tv_inner_date' and method 'onClickView'");
        target.tv_inner_date = Utils.castView(view, R.id.tv_inner_date, "field 'tv_inner_date'", Five_ASTextView.class);
        innerDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        // Each lookup is independent, so the binding order only decides which missing view is
        // reported first.
        target.cb_inner_set_date = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_date, "field 'cb_inner_set_date'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Five_InnerSetActivity target = this.target;
        // Nulling target first makes a second call throw rather than clear the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each field set in the constructor must be cleared here; a field added above but left out
        // here keeps holding its view after unbind.
        target.tv_inner_set_cancel = null;
        target.tv_title = null;
        target.tv_inner_set_save = null;
        target.tv_inner_visiter = null;
        target.cb_inner_set_allow_show = null;
        target.cb_inner_set_refuse_show = null;
        target.ll_inner_set_preview = null;
        target.cb_inner_set_allow_preview = null;
        target.cb_inner_set_refuse_preview = null;
        target.ll_inner_set_download = null;
        target.cb_inner_set_allow_download = null;
        target.cb_inner_set_refuse_download = null;
        target.ll_inner_set_copy = null;
        target.cb_inner_set_allow_copy = null;
        target.cb_inner_set_refuse_copy = null;
        target.ll_inner_set_update = null;
        target.cb_inner_set_allow_update = null;
        target.cb_inner_set_refuse_update = null;
        target.ll_inner_set_newcreate = null;
        target.cb_inner_set_allow_newcreate = null;
        target.cb_inner_set_refuse_newcreate = null;
        target.ll_inner_set_delete = null;
        target.cb_inner_set_allow_delete = null;
        target.cb_inner_set_refuse_delete = null;
        target.ll_inner_set_owner = null;
        target.cb_inner_set_allow_owner = null;
        target.rl_inner_perm_date_forever = null;
        target.tv_inner_forever = null;
        target.cb_inner_set_forever = null;
        target.tv_inner_date_appoint = null;
        target.tv_inner_date = null;
        target.cb_inner_set_date = null;

        // The listeners capture the activity, so detaching them removes the views' references back
        // to it.
        innerSetCancelView.setOnClickListener(null);
        innerSetCancelView = null;
        innerSetSaveView.setOnClickListener(null);
        innerSetSaveView = null;
        innerDateView.setOnClickListener(null);
        innerDateView = null;
    }
}
