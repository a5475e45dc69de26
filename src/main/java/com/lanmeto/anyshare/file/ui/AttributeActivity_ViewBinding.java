/*
 * Connects AttributeActivity's annotated view fields to the views in its window, and clears them
 * later. The two-argument constructor looks up each id and assigns the field, failing if the view
 * is absent or of the wrong class. unbind drops the target and sets every field to null; calling
 * it a second time throws.
 */
package com.lanmeto.anyshare.file.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.FlowLayout;
import com.lanmeto.libcommon.widget.ASTextView;

public class AttributeActivity_ViewBinding implements Unbinder {
    private AttributeActivity target;

    @UiThread
    public AttributeActivity_ViewBinding(AttributeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AttributeActivity_ViewBinding(AttributeActivity target, View source) {
        this.target = target;

        // The required-view helpers throw with the quoted field name in the message when the id is
        // missing, and the AsType variants also check the view's class.
        target.ll_back = Utils.findRequiredView(source, R.id.ll_back, "field 'll_back'");
        target.ll_root = Utils.findRequiredView(source, R.id.ll_root, "field 'll_root'");
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", ASTextView.class);
        target.tv_attribute_loaction = Utils.findRequiredViewAsType(source, R.id.tv_attribute_loaction, "field 'tv_attribute_loaction'", ASTextView.class);
        target.tv_attribute_size = Utils.findRequiredViewAsType(source, R.id.tv_attribute_size, "field 'tv_attribute_size'", ASTextView.class);
        target.tv_attribute_creator = Utils.findRequiredViewAsType(source, R.id.tv_attribute_creator, "field 'tv_attribute_creator'", ASTextView.class);
        target.tv_attribute_createtime = Utils.findRequiredViewAsType(source, R.id.tv_attribute_createtime, "field 'tv_attribute_createtime'", ASTextView.class);
        target.tv_attribute_editor = Utils.findRequiredViewAsType(source, R.id.tv_attribute_editor, "field 'tv_attribute_editor'", ASTextView.class);
        target.tv_attribute_edittime = Utils.findRequiredViewAsType(source, R.id.tv_attribute_edittime, "field 'tv_attribute_edittime'", ASTextView.class);
        target.tv_attribute_locker = Utils.findRequiredViewAsType(source, R.id.tv_attribute_locker, "field 'tv_attribute_locker'", ASTextView.class);
        target.tv_attribute_site = Utils.findRequiredViewAsType(source, R.id.tv_attribute_site, "field 'tv_attribute_site'", ASTextView.class);
        target.fl_labels = Utils.findRequiredViewAsType(source, R.id.fl_labels, "field 'fl_labels'", FlowLayout.class);
        target.ll_attribute = Utils.findRequiredViewAsType(source, R.id.ll_attribute, "field 'll_attribute'", LinearLayout.class);
        target.iv_title = Utils.findRequiredViewAsType(source, R.id.iv_title, "field 'iv_title'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AttributeActivity target = this.target;
        // The target is cleared first, which is what makes a second unbind fail here instead of
        // silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_back = null;
        target.ll_root = null;
        target.tv_title = null;
        target.tv_attribute_loaction = null;
        target.tv_attribute_size = null;
        target.tv_attribute_creator = null;
        target.tv_attribute_createtime = null;
        target.tv_attribute_editor = null;
        target.tv_attribute_edittime = null;
        target.tv_attribute_locker = null;
        target.tv_attribute_site = null;
        target.fl_labels = null;
        target.ll_attribute = null;
        target.iv_title = null;

    }
}
