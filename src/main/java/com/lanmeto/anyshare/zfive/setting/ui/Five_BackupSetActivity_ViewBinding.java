/*
 * Connects Five_BackupSetActivity's annotated fields and back-row click to views found under a
 * root view, and undoes that in unbind. The one-argument constructor uses the window's decor view
 * as the root, so the content view must already be set.
 */
package com.lanmeto.anyshare.zfive.setting.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;

public class Five_BackupSetActivity_ViewBinding implements Unbinder {
    private Five_BackupSetActivity target;

    private View backView;

    @UiThread
    public Five_BackupSetActivity_ViewBinding(Five_BackupSetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public Five_BackupSetActivity_ViewBinding(final Five_BackupSetActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing or has another type; the quoted text
        // names the field in that error.
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", Five_ASTextView.class);
        target.cb_backup_switch = Utils.findRequiredViewAsType(source, R.id.cb_backup_switch, "field 'cb_backup_switch'", CheckBox.class);
        target.cb_backup_video_switch = Utils.findRequiredViewAsType(source, R.id.cb_backup_video_switch, "field 'cb_backup_video_switch'", CheckBox.class);
        target.rl_only_wifi = Utils.findRequiredViewAsType(source, R.id.rl_only_wifi, "field 'rl_only_wifi'", RelativeLayout.class);
        target.cb_only_wifi_switch = Utils.findRequiredViewAsType(source, R.id.cb_only_wifi_switch, "field 'cb_only_wifi_switch'", CheckBox.class);

        View view;
        view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClickView'");
        backView = view;
        // DebouncingOnClickListener drops rapid repeat clicks before forwarding the one that
        // passes to onClickView.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickView(p0);
            }
        });
    }

    /**
     * Clears target first so a second call throws, then nulls every bound field and removes the
     * click listener so the views no longer reference the activity.
     */
    @Override
    @CallSuper
    public void unbind() {
        Five_BackupSetActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_title = null;
        target.cb_backup_switch = null;
        target.cb_backup_video_switch = null;
        target.rl_only_wifi = null;
        target.cb_only_wifi_switch = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
