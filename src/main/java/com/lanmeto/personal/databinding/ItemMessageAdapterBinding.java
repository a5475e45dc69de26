/*
 * Declares the binding for the item_message_adapter layout: twelve view references handed in by a
 * subclass constructor, three bindable variables (a file icon drawable, the ShareMessageAdapter
 * presenter and a MessageInfo) with getters here and abstract setters, and static factories. The
 * inflate overloads inflate R.layout.item_message_adapter through ViewDataBinding.inflateInternal,
 * and the bind overloads wrap a view that is already inflated. The forms without a component pass
 * DataBindingUtil's default component. Each factory casts its result, which relies on
 * DataBinderMapperImpl building an ItemMessageAdapterBindingImpl for this layout.
 */
package com.lanmeto.personal.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.libcommon.bean.MessageInfo;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.FileIconImageView;
import com.lanmeto.personal.R;
import com.lanmeto.personal.message.ShareMessageAdapter;

public abstract class ItemMessageAdapterBinding extends ViewDataBinding {
  @NonNull
  public final FileIconImageView fileIconView;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ASTextView timeText;

  @NonNull
  public final ASTextView titleText;

  @NonNull
  public final ASTextView subtitleText;

  @NonNull
  public final ASTextView nameText;

  @NonNull
  public final ASTextView detailText;

  @NonNull
  public final ASTextView infoText;

  @NonNull
  public final ASTextView badgeText;

  @NonNull
  public final ASTextView reminderText;

  /**
   * Written by the concrete setter, which also marks the binding dirty; reading it here never
   * triggers a rebind.
   */
  @Bindable
  protected Drawable fileIcon;

  /**
   * Stored under the variable name mUtils in BR: setVariable with BR.mUtils ends up in
   * setPresenter.
   */
  @Bindable
  protected ShareMessageAdapter presenter;

  @Bindable
  protected MessageInfo messageInfo;

  /**
   * The subclass supplies the already located views and its count of observable fields, which
   * ItemMessageAdapterBindingImpl passes as 0. Every view reference is final and is assigned only
   * here.
   */
  protected ItemMessageAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FileIconImageView fileIconView, ImageView statusIcon, ImageView actionIcon,
      LinearLayout contentLayout, ASTextView timeText, ASTextView titleText, ASTextView subtitleText,
      ASTextView nameText, ASTextView detailText, ASTextView infoText, ASTextView badgeText,
      ASTextView reminderText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fileIconView = fileIconView;
    this.statusIcon = statusIcon;
    this.actionIcon = actionIcon;
    this.contentLayout = contentLayout;
    this.timeText = timeText;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.nameText = nameText;
    this.detailText = detailText;
    this.infoText = infoText;
    this.badgeText = badgeText;
    this.reminderText = reminderText;
  }

  @Nullable
  public Drawable getFileIcon() {
    return fileIcon;
  }

  public abstract void setFileIcon(@Nullable Drawable fileIcon);

  @Nullable
  public ShareMessageAdapter getPresenter() {
    return presenter;
  }

  public abstract void setPresenter(@Nullable ShareMessageAdapter presenter);

  @Nullable
  public MessageInfo getMessageInfo() {
    return messageInfo;
  }

  public abstract void setMessageInfo(@Nullable MessageInfo messageInfo);

  @NonNull
  public static ItemMessageAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemMessageAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the inflated row is not
    // added to it.
    return (ItemMessageAdapterBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_message_adapter, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMessageAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemMessageAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the row gets no layout parameters from a parent and stays
    // detached.
    return (ItemMessageAdapterBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_message_adapter, null, false, component);
  }

  public static ItemMessageAdapterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMessageAdapterBinding bind(@NonNull View view, @Nullable Object component) {
    // Goes through the mapper, which throws when the view has no tag or a tag other than the one
    // for this layout.
    return (ItemMessageAdapterBinding)ViewDataBinding.bind(component, view, R.layout.item_message_adapter);
  }
}
