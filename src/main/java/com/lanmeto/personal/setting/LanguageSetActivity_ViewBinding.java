/*
 * Connects LanguageSetActivity's view fields and onClickView to its layout. The one-argument
 * constructor uses the window's decor view as the search root. The two-argument constructor looks
 * up each required view by id, assigns it to the activity field, and attaches click listeners to
 * the save and cancel views that forward to onClickView. unbind clears every field and listener
 * and throws if called a second time.
 */
package com.lanmeto.personal.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.personal.R;

public class LanguageSetActivity_ViewBinding implements Unbinder {
  private LanguageSetActivity target;

  /**
   * Both click views are kept so that unbind can detach their listeners.
   */
  private View saveView;

  private View cancelView;

  @UiThread
  public LanguageSetActivity_ViewBinding(LanguageSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LanguageSetActivity_ViewBinding(final LanguageSetActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", ASTextView.class);
    // The save view is both a field and a click target, so it is found once, cast to ASTextView
    // for the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.tv_language_set_save, "field 'tv_language_set_save' and method 'onClickView'");
    target.tv_language_set_save = Utils.castView(view, R.id.tv_language_set_save, "field 'tv_language_set_save'", ASTextView.class);
    saveView = view;
    // Clicks arriving in quick succession are dropped, so a double tap cannot start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.rg_language_set = Utils.findRequiredViewAsType(source, R.id.rg_language_set, "field 'rg_language_set'", RadioGroup.class);
    target.rb_simplified_chinese = Utils.findRequiredViewAsType(source, R.id.rb_simplified_chinese, "field 'rb_simplified_chinese'", RadioButton.class);
    target.rb_traditional_chinese = Utils.findRequiredViewAsType(source, R.id.rb_traditional_chinese, "field 'rb_traditional_chinese'", RadioButton.class);
    // The divider needs no cast because the field is a plain View.
    target.line_traditional_chinese = Utils.findRequiredView(source, R.id.line_traditional_chinese, "field 'line_traditional_chinese'");
    target.rb_english = Utils.findRequiredViewAsType(source, R.id.rb_english, "field 'rb_english'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.tv_language_set_cancel, "method 'onClickView'");
    cancelView = view;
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
    LanguageSetActivity target = this.target;
    // A cleared target marks the bindings as already released, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tv_title = null;
    target.tv_language_set_save = null;
    target.rg_language_set = null;
    target.rb_simplified_chinese = null;
    target.rb_traditional_chinese = null;
    target.line_traditional_chinese = null;
    target.rb_english = null;
    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
