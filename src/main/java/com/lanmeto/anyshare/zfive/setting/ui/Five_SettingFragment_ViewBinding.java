/*
 * Connects a Five_SettingFragment to the views inside a source view and sets up its click
 * handling, and unbind undoes that. The constructor looks up each view by id and stores it in a
 * fragment field. Seven views also get a DebouncingOnClickListener that forwards to the fragment's
 * onClickView, and this class keeps its own reference to each of those views. unbind clears the
 * fragment fields, then detaches and drops those seven listeners. It nulls target first, so any
 * call after the first throws IllegalStateException.
 */
package com.lanmeto.anyshare.zfive.setting.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;

public class Five_SettingFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled. unbind sets it to null, and that null is what marks
     * the bindings as already cleared.
     */
    private Five_SettingFragment target;

    /**
     * These seven fields hold only the views that received a click listener, so unbind can remove
     * each listener later. Only one of these views, ll_clear_cache, is also exposed as a fragment
     * field.
     */
    private View viewGesturePassword;
    private View viewBackupSet;
    private View viewLanguageSet;
    private View viewOutapp;
    private View viewPersonalUserinfo;
    private View viewMymessage;
    private View viewClearCache;

    @UiThread
    public Five_SettingFragment_ViewBinding(final Five_SettingFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an exception if the id is absent from source or the
        // view is not of the given class. The quoted description string names the field in that
        // error message.
        target.iv_user = Utils.findRequiredViewAsType(source, R.id.iv_user, "field 'iv_user'", ImageView.class);
        target.tv_personal_name = Utils.findRequiredViewAsType(source, R.id.tv_personal_name, "field 'tv_personal_name'", Five_ASTextView.class);
        target.tv_personal_account = Utils.findRequiredViewAsType(source, R.id.tv_personal_account, "field 'tv_personal_account'", Five_ASTextView.class);
        target.pb_userquota = Utils.findRequiredViewAsType(source, R.id.pb_userquota, "field 'pb_userquota'", ProgressBar.class);
        target.tv_userquota = Utils.findRequiredViewAsType(source, R.id.tv_userquota, "field 'tv_userquota'", Five_ASTextView.class);
        // ll_clear_cache serves as both a fragment field and a click target. It is therefore
        // looked up once with findRequiredView and then cast, instead of being looked up twice.
        view = Utils.findRequiredView(source, R.id.ll_clear_cache, "field 'll_clear_cache' and method 'onClickView'");
        target.ll_clear_cache = Utils.castView(view, R.id.ll_clear_cache, "field 'll_clear_cache'", LinearLayout.class);
        viewClearCache = view;
        // DebouncingOnClickListener suppresses a click that arrives right after another, so a
        // rapid double tap calls onClickView once rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All seven listeners call the same onClickView with the clicked view. The view
                // passed in is the only thing that tells the handler which row was tapped.
                target.onClickView(v);
            }
        });
        target.tv_cache_total = Utils.findRequiredViewAsType(source, R.id.tv_cache_total, "field 'tv_cache_total'", Five_ASTextView.class);
        target.cb_personal_setting_wifi = Utils.findRequiredViewAsType(source, R.id.cb_personal_setting_wifi, "field 'cb_personal_setting_wifi'", CheckBox.class);
        target.finger_gesture_password = Utils.findRequiredViewAsType(source, R.id.finger_gesture_password, "field 'finger_gesture_password'", Five_ASTextView.class);
        target.tv_gesture_state = Utils.findRequiredViewAsType(source, R.id.tv_gesture_state, "field 'tv_gesture_state'", Five_ASTextView.class);
        target.rl_mymessage_sum = Utils.findRequiredViewAsType(source, R.id.rl_mymessage_sum, "field 'rl_mymessage_sum'", RelativeLayout.class);
        target.tv_version_information = Utils.findRequiredViewAsType(source, R.id.tv_version_information, "field 'tv_version_information'", Five_ASTextView.class);
        // From here on, the clickable views are kept only in this class and never assigned to the
        // fragment. They exist just to carry a listener.
        view = Utils.findRequiredView(source, R.id.ll_personal_userinfo, "method 'onClickView'");
        viewPersonalUserinfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_gesture_password, "method 'onClickView'");
        viewGesturePassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_backup_set, "method 'onClickView'");
        viewBackupSet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_language_set, "method 'onClickView'");
        viewLanguageSet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_mymessage, "method 'onClickView'");
        viewMymessage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_outapp, "method 'onClickView'");
        viewOutapp = view;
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
        Five_SettingFragment target = this.target;
        // Copying target to a local before nulling the field lets the rest of unbind work on the
        // fragment while a repeated unbind fails right away.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these fields releases the fragment's references to the views. Any use of them
        // after unbind will hit null.
        target.iv_user = null;
        target.tv_personal_name = null;
        target.tv_personal_account = null;
        target.pb_userquota = null;
        target.tv_userquota = null;
        target.ll_clear_cache = null;
        target.tv_cache_total = null;
        target.cb_personal_setting_wifi = null;
        target.finger_gesture_password = null;
        target.tv_gesture_state = null;
        target.rl_mymessage_sum = null;
        target.tv_version_information = null;

        // Each listener is removed before its reference is dropped, so a click after unbind no
        // longer reaches the fragment's onClickView.
        viewClearCache.setOnClickListener(null);
        viewClearCache = null;
        viewPersonalUserinfo.setOnClickListener(null);
        viewPersonalUserinfo = null;
        viewGesturePassword.setOnClickListener(null);
        viewGesturePassword = null;
        viewBackupSet.setOnClickListener(null);
        viewBackupSet = null;
        viewLanguageSet.setOnClickListener(null);
        viewLanguageSet = null;
        viewMymessage.setOnClickListener(null);
        viewMymessage = null;
        viewOutapp.setOnClickListener(null);
        viewOutapp = null;
    }
}
