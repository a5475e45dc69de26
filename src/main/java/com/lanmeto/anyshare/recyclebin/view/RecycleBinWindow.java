/*
 * Builds a bottom popup menu of recycle bin actions for one or more selected docs and reports the
 * user's choice through WindowCallback. show stores the selection and picks either the root menu
 * (clear all, attribute) or the item menu (restore, delete, attribute). It then fills the header,
 * displays the popup and calls onPopupShow. A click on a menu entry or on cancel passes the stored
 * selection to the matching callback and dismisses the popup. The dismiss listener then clears the
 * selection and calls onPopupDismiss. setCallback has to come before show, since show and dismiss
 * call the callback without a null check.
 */
package com.lanmeto.anyshare.recyclebin.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.recyclebin.bean.RecycleDoc;
import com.lanmeto.libcommon.util.DateUtils;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Date;

public class RecycleBinWindow implements View.OnClickListener {

    private WindowCallback callback;
    private Context context;

    private PopupWindow popupWindow;

    private View contentView;
    private View dateSizeLayout;

    private ASTextView fileNameText;
    private ImageView iconView;
    private ASTextView dateText;
    private ASTextView sizeText;
    private ASTextView cancelText;

    private LinearLayout operateLayout;
    private LinearLayout operateRootLayout;

    private ASTextView clearRootText;
    private ASTextView attributeRootText;

    private ASTextView restoreText;
    private ASTextView deleteText;
    private ASTextView attributeText;


    /**
     * Docs the open menu acts on. show sets it and dismiss sets it back to null, so it holds a
     * value only while the popup is showing.
     */
    private ArrayList<RecycleDoc> selectedDocs;


    public RecycleBinWindow(Context context) {
        this.context = context;
        initViews();
    }

    public void setCallback(WindowCallback callback) {
        this.callback = callback;
    }

    private void initViews() {
        contentView = View.inflate(this.context, R.layout.layout_recyclebin_window, null);

        fileNameText = (ASTextView) contentView.findViewById(R.id.tv_filename);
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        dateText = (ASTextView) contentView.findViewById(R.id.tv_date);
        sizeText = (ASTextView) contentView.findViewById(R.id.tv_size);
        cancelText = (ASTextView) contentView.findViewById(R.id.tv_cancel);

        clearRootText = (ASTextView) contentView.findViewById(R.id.tv_clear_root);
        attributeRootText = (ASTextView) contentView.findViewById(R.id.tv_attribute_root);

        restoreText = (ASTextView) contentView.findViewById(R.id.tv_restore);
        deleteText = (ASTextView) contentView.findViewById(R.id.tv_delete);
        attributeText = (ASTextView) contentView.findViewById(R.id.tv_attribute);

        operateRootLayout = (LinearLayout) contentView.findViewById(R.id.ll_recyclebin_operate_root);
        operateLayout = (LinearLayout) contentView.findViewById(R.id.ll_recyclebin_operate);

        cancelText.setOnClickListener(this);
        dateSizeLayout = contentView.findViewById(R.id.rl_date_size);

        // Every child of both menu rows is cast to ASTextView and routed to onClick, so these rows
        // can hold only text views. onClick tells them apart by id.
        for (int i = 0; i < operateRootLayout.getChildCount(); i++) {
            ASTextView text = (ASTextView) operateRootLayout.getChildAt(i);
            text.setOnClickListener(this);
        }

        for (int i = 0; i < operateLayout.getChildCount(); i++) {
            ASTextView text = (ASTextView) operateLayout.getChildAt(i);
            text.setOnClickListener(this);
        }

        // The final true makes the popup focusable. With the empty ColorDrawable background set
        // below, outside touches and back close it.
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setOutsideTouchable(true);
        //设置点击menu以外其他地方以及返回键退出
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable();
        // 点back键和其他地方使其消失
        popupWindow.setBackgroundDrawable(dw);

        // set animation
        popupWindow.setAnimationStyle(R.style.popwindow_frombottom_animation);
        //关闭后清空选中项并通知回调
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Drops the selection, so the next show starts from its own list.
                selectedDocs = null;
                callback.onPopupDismiss();
            }
        });

        // Pans the popup instead of resizing it when a soft keyboard appears.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void show(View parent, boolean isRoot, ArrayList<RecycleDoc> items) {
        selectedDocs = items;

        operateRootLayout.setVisibility(isRoot ? View.VISIBLE : View.GONE);
        operateLayout.setVisibility(isRoot ? View.GONE : View.VISIBLE);

        // items must hold at least one doc, since the single-doc branch reads index 0. With two or
        // more docs the header shows a count (for example 3 followed by the checked-files string),
        // hides the icon and the date and size, and greys out clear all. A single doc enables
        // clear all again.
        if (selectedDocs.size() > 1) {
            updateClearState(false);
            fileNameText.setText(selectedDocs.size() + ResourceUtil.getString(R.string.pop_file_checked, context));
            dateSizeLayout.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else {
            updateClearState(true);
            iconView.setVisibility(View.VISIBLE);
            dateSizeLayout.setVisibility(View.VISIBLE);

            RecycleDoc item = items.get(0);
            // The root menu shows the recycle bin icon. Otherwise the icon is looked up from the
            // file name, with size == -1 passed as the boolean.
            iconView.setImageResource(isRoot ? R.drawable.icon_recyclebin :
                    SdcardFileUtil.getFileIconRes(item.name, item.size == -1));

            fileNameText.setText(isRoot ? item.docname : item.name);
            if (isRoot) {
                dateText.setText(item.typename);
                sizeText.setText("");
            } else {
                // A modified value of 0 leaves the date blank. Otherwise the value is divided by
                // 1000 to get milliseconds for Date: 1500000000000000 becomes 1500000000000 ms. A
                // size of -1 leaves the size blank.
                dateText.setText(item.modified == 0 ? "" : DateUtils.formatDate(new Date(item.modified / 1000)));
                sizeText.setText(item.size == -1 ? "" : SdcardFileUtil.formatFileSize(item.size));
            }
        }



        // Anchored to the bottom of the parent's window and centered horizontally, with no offset.
        if (!(popupWindow instanceof PopupWindow)) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            VdsAgent.showAtLocation((PopupWindow) popupWindow, parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        callback.onPopupShow();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Cancel and any other id fall through to default and only dismiss. tv_attribute and
        // tv_attribute_root both lead to onAttribute.
        switch (v.getId()) {
            case R.id.tv_restore:
                callback.onRestore(selectedDocs);
                break;
            case R.id.tv_delete:
                callback.onDelete(selectedDocs);
                break;
            case R.id.tv_attribute:
                callback.onAttribute(selectedDocs);
                break;
            case R.id.tv_clear_root:
                callback.onClearAll(selectedDocs);
                break;
            case R.id.tv_attribute_root:
                callback.onAttribute(selectedDocs);
                break;
            default:
                break;
        }
        // Dismiss comes after the callback, so the callback still receives the selection; the
        // dismiss listener nulls it afterwards.
        popupWindow.dismiss();
    }

    private void updateClearState(boolean available) {
        // Clear all is drawn dark and enabled only when available. Bounds must be set, because
        // setCompoundDrawables draws with the bounds as given. A disabled view also stops clicks
        // from reaching onClick.
        Drawable drawable = ResourceUtil.getDrawable(available ? R.drawable.icon_recyclebin_clear : R.drawable.icon_recyclebin_clear_gray, context);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        clearRootText.setCompoundDrawables(null, drawable, null, null);
        clearRootText.setTextColor(ResourceUtil.getColor(available ? R.color.black_333333 : R.color.gray_999999, context));
        clearRootText.setEnabled(available);
    }

    public interface WindowCallback {
        void onPopupShow();

        void onPopupDismiss();

        void onRestore(ArrayList<RecycleDoc> items);

        void onDelete(ArrayList<RecycleDoc> items);

        void onAttribute(ArrayList<RecycleDoc> items);

        void onClearAll(ArrayList<RecycleDoc> items);
    }
}
