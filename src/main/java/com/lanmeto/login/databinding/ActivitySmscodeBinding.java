/*
 * Declares the binding for the activity_smscode layout: typed references to its views, plus the
 * bindable values the screen works with (code, account, password, LoginViewModel, a
 * SmsVcodeActivity and its BindingState). Setters are abstract so the concrete binding can mark
 * the matching views dirty. Getters only return what was last stored. The static inflate and bind
 * methods go through ViewDataBinding, which resolves this layout to the concrete class.
 */
package com.lanmeto.login.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.login.R;
import com.lanmeto.login.logic.LoginViewModel;
import com.lanmeto.login.ui.SmsVcodeActivity;

public abstract class ActivitySmscodeBinding extends ViewDataBinding {
  /**
   * The view references are final and assigned once by the constructor from the views the subclass
   * finds in the layout.
   */
  @NonNull
  public final EditText etVcode;
  @NonNull
  public final ImageView ivUserlogo;
  @NonNull
  public final LinearLayout llVcode;
  @NonNull
  public final ASTextView tvSendVcode;
  @NonNull
  public final ASTextView tvSlogan;
  @NonNull
  public final ASTextView tvSendTo;
  @NonNull
  public final ASTextView tvLogin;
  /**
   * Written only by the subclass setters. Each stays null until its setter or setVariable is
   * called.
   */
  @Bindable
  protected String vcode;
  @Bindable
  protected String account;
  @Bindable
  protected String password;
  @Bindable
  protected LoginViewModel loginViewModel;
  @Bindable
  protected SmsVcodeActivity.BindingState smsInfo;
  @Bindable
  protected SmsVcodeActivity sms;

  /**
   * _localFieldCount is the number of observable slots ViewDataBinding reserves for this binding.
   * The subclass passes 3, one each for loading, interval and safeNumber.
   */
  protected ActivitySmscodeBinding(Object _bindingComponent, View _root, int _localFieldCount
      , EditText etVcode, ImageView ivUserlogo, LinearLayout llVcode, ASTextView tvSendVcode,
      ASTextView tvSlogan, ASTextView tvSendTo, ASTextView tvLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etVcode = etVcode;
    this.ivUserlogo = ivUserlogo;
    this.llVcode = llVcode;
    this.tvSendVcode = tvSendVcode;
    this.tvSlogan = tvSlogan;
    this.tvSendTo = tvSendTo;
    this.tvLogin = tvLogin;
  }

  /**
   * Implementations store the value and decide whether any view needs rebinding; a null argument
   * is allowed for every setter.
   */
  public abstract void setLoginViewModel(@Nullable LoginViewModel loginViewModel);

  public abstract void setSmsInfo(@Nullable SmsVcodeActivity.BindingState smsInfo);

  public abstract void setSms(@Nullable SmsVcodeActivity sms);

  public abstract void setAccount(@Nullable String account);

  public abstract void setPassword(@Nullable String password);

  public abstract void setVcode(@Nullable String vcode);

  /**
   * Returns the stored field directly, so it reflects the last setter call, not what the views
   * currently show.
   */
  @Nullable
  public String getPassword() {
    return password;
  }

  @Nullable
  public String getAccount() {
    return account;
  }

  @Nullable
  public LoginViewModel getLoginViewModel() {
    return loginViewModel;
  }

  @Nullable
  public SmsVcodeActivity getSms() {
    return sms;
  }

  @Nullable
  public SmsVcodeActivity.BindingState getSmsInfo() {
    return smsInfo;
  }

  @Nullable
  public String getVcode() {
    return vcode;
  }

  /**
   * Uses the default DataBindingComponent. With attachToRoot true the inflated layout is added to
   * root, as with LayoutInflater.
   */
  @NonNull
  public static ActivitySmscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySmscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because the mapper builds an ActivitySmscodeBindingImpl for this layout when
    // the root tag matches, and throws otherwise.
    return ((ActivitySmscodeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_smscode, root, attachToRoot, component));
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add getRoot() to a hierarchy
   * itself.
   */
  @NonNull
  public static ActivitySmscodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySmscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ((ActivitySmscodeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_smscode, null, false, component));
  }

  /**
   * Binds a view already inflated from activity_smscode. Through DataBinderMapperImpl, a root
   * without a tag raises a RuntimeException and a wrong tag an IllegalArgumentException.
   */
  public static ActivitySmscodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySmscodeBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySmscodeBinding)ViewDataBinding.bind(component, view, R.layout.activity_smscode);
  }
}
