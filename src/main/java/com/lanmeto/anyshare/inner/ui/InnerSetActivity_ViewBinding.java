/*
 * Binds the permission-editing screen of InnerSetActivity with Butter Knife. For each permission
 * kind (show, preview, download, copy, update, new-create, delete), the screen has a row layout
 * plus an "allow" and a "refuse" checkbox. Owner has only an allow checkbox, and the end-time
 * section has a forever option and an appointed-date option. Only cancel, save and the date text
 * react to clicks, each through the activity's onClickView. unbind reverses every assignment and
 * removes those three listeners. It must run exactly once, after the constructor.
 */
package com.lanmeto.anyshare.inner.ui;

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
import com.lanmeto.libcommon.widget.ASTextView;

public class InnerSetActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between binding and unbind; unbind checks it to refuse a second call.
   */
  private InnerSetActivity target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners; the other views
   * need no such handle.
   */
  private View cancelView;
  private View saveView;
  private View dateView;

  @UiThread
  public InnerSetActivity_ViewBinding(InnerSetActivity target) {
    // Searches from the decor view, so setContentView must already have run for the required
    // lookups to succeed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InnerSetActivity_ViewBinding(final InnerSetActivity target, View source) {
    // Stored before any lookup so that unbind has a target even if the activity unbinds early.
    this.target = target;

    View view;
    // A missing id throws an error naming this field and method, so a layout edit that drops a
    // view fails at bind time instead of with a later null dereference.
    view = Utils.findRequiredView(source, R.id.tv_inner_set_cancel, "field 'tv_inner_set_cancel' and method 'onClickView'");
    target.tv_inner_set_cancel = Utils.castView(view, R.id.tv_inner_set_cancel, "field 'tv_inner_set_cancel'", ASTextView.class);
    cancelView = view;
    // The debouncing listener ignores a repeat click that comes before the pending one is handled,
    // so one tap on cancel or save triggers onClickView only once. The handler gets the clicked
    // view, which it can tell apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // The title and visitor text are plain lookups, with no click wiring.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", ASTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_inner_set_save, "field 'tv_inner_set_save' and method 'onClickView'");
    target.tv_inner_set_save = Utils.castView(view, R.id.tv_inner_set_save, "field 'tv_inner_set_save'", ASTextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tv_inner_visiter = Utils.findRequiredViewAsType(source, R.id.tv_inner_visiter, "field 'tv_inner_visiter'", ASTextView.class);
    // Each permission kind follows the same pattern: a container layout, then its allow checkbox,
    // then its refuse checkbox. Adding a kind means adding all three here and clearing them in
    // unbind.
    target.ll_inner_set_show = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_show, "field 'll_inner_set_show'", LinearLayout.class);
    target.cb_inner_set_allow_show = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_show, "field 'cb_inner_set_allow_show'", CheckBox.class);
    target.cb_inner_set_refuse_show = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_show, "field 'cb_inner_set_refuse_show'", CheckBox.class);
    target.ll_inner_set_preview = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_preview, "field 'll_inner_set_preview'", LinearLayout.class);
    target.cb_inner_set_allow_preview = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_preview, "field 'cb_inner_set_allow_preview'", CheckBox.class);
    target.cb_inner_set_refuse_preview = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_preview, "field 'cb_inner_set_refuse_preview'", CheckBox.class);
    target.ll_inner_set_download = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_download, "field 'll_inner_set_download'", LinearLayout.class);
    target.cb_inner_set_allow_download = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_download, "field 'cb_inner_set_allow_download'", CheckBox.class);
    target.cb_inner_set_refuse_download = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_download, "field 'cb_inner_set_refuse_download'", CheckBox.class);
    target.ll_inner_set_copy = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_copy, "field 'll_inner_set_copy'", LinearLayout.class);
    target.cb_inner_set_allow_copy = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_copy, "field 'cb_inner_set_allow_copy'", CheckBox.class);
    target.cb_inner_set_refuse_copy = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_copy, "field 'cb_inner_set_refuse_copy'", CheckBox.class);
    // The update and delete groups each also bind an extra text view after their checkboxes.
    target.ll_inner_set_update = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_update, "field 'll_inner_set_update'", LinearLayout.class);
    target.cb_inner_set_allow_update = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_update, "field 'cb_inner_set_allow_update'", CheckBox.class);
    target.cb_inner_set_refuse_update = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_update, "field 'cb_inner_set_refuse_update'", CheckBox.class);
    target.tv_inner_perm_update = Utils.findRequiredViewAsType(source, R.id.tv_inner_perm_update, "field 'tv_inner_perm_update'", ASTextView.class);
    target.ll_inner_set_newcreate = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_newcreate, "field 'll_inner_set_newcreate'", LinearLayout.class);
    target.cb_inner_set_allow_newcreate = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_newcreate, "field 'cb_inner_set_allow_newcreate'", CheckBox.class);
    target.cb_inner_set_refuse_newcreate = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_newcreate, "field 'cb_inner_set_refuse_newcreate'", CheckBox.class);
    target.ll_inner_set_delete = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_delete, "field 'll_inner_set_delete'", LinearLayout.class);
    target.cb_inner_set_allow_delete = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_delete, "field 'cb_inner_set_allow_delete'", CheckBox.class);
    target.cb_inner_set_refuse_delete = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_refuse_delete, "field 'cb_inner_set_refuse_delete'", CheckBox.class);
    target.tv_inner_perm_delete = Utils.findRequiredViewAsType(source, R.id.tv_inner_perm_delete, "field 'tv_inner_perm_delete'", ASTextView.class);
    // The owner group binds only an allow checkbox; unlike the other kinds, it has no refuse
    // checkbox.
    target.ll_inner_set_owner = Utils.findRequiredViewAsType(source, R.id.ll_inner_set_owner, "field 'll_inner_set_owner'", LinearLayout.class);
    target.cb_inner_set_allow_owner = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_allow_owner, "field 'cb_inner_set_allow_owner'", CheckBox.class);
    // The end-time section has a forever row with its label and checkbox, then an appointed-date
    // label, the clickable date text, and its own checkbox.
    target.rl_inner_perm_date_forever = Utils.findRequiredViewAsType(source, R.id.rl_inner_perm_date_forever, "field 'rl_inner_perm_date_forever'", RelativeLayout.class);
    target.tv_inner_forever = Utils.findRequiredViewAsType(source, R.id.tv_inner_forever, "field 'tv_inner_forever'", ASTextView.class);
    target.cb_inner_set_forever = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_forever, "field 'cb_inner_set_forever'", CheckBox.class);
    target.tv_inner_date_appoint = Utils.findRequiredViewAsType(source, R.id.tv_inner_date_appoint, "field 'tv_inner_date_appoint'", ASTextView.class);
    // The date text is the only view past the header that receives clicks; it is routed to the
    // same onClickView as cancel and save.
    view = Utils.findRequiredView(source, R.id.tv_inner_date, "field 'tv_inner_date' and method 'onClickView'");
    target.tv_inner_date = Utils.castView(view, R.id.tv_inner_date, "field 'tv_inner_date'", ASTextView.class);
    dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // The last lookup. Any view that is added must also be nulled in unbind, or the activity keeps
    // a reference to a detached view.
    target.cb_inner_set_date = Utils.findRequiredViewAsType(source, R.id.cb_inner_set_date, "field 'cb_inner_set_date'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InnerSetActivity target = this.target;
    // Guards against double unbind: target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field loop so this binding drops its activity reference right away.
    this.target = null;

    // Nulls every field assigned in the constructor, in the same order, so the activity no longer
    // holds views from a torn-down layout.
    target.tv_inner_set_cancel = null;
    target.tv_title = null;
    target.tv_inner_set_save = null;
    target.tv_inner_visiter = null;
    target.ll_inner_set_show = null;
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
    target.tv_inner_perm_update = null;
    target.ll_inner_set_newcreate = null;
    target.cb_inner_set_allow_newcreate = null;
    target.cb_inner_set_refuse_newcreate = null;
    target.ll_inner_set_delete = null;
    target.cb_inner_set_allow_delete = null;
    target.cb_inner_set_refuse_delete = null;
    target.tv_inner_perm_delete = null;
    target.ll_inner_set_owner = null;
    target.cb_inner_set_allow_owner = null;
    target.rl_inner_perm_date_forever = null;
    target.tv_inner_forever = null;
    target.cb_inner_set_forever = null;
    target.tv_inner_date_appoint = null;
    target.tv_inner_date = null;
    target.cb_inner_set_date = null;

    // Removes the three click listeners, whose anonymous classes capture the activity, then drops
    // the view handles themselves.
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    dateView.setOnClickListener(null);
    dateView = null;
  }
}
