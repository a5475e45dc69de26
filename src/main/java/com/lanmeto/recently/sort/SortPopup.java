/*
 * Shows a full-width popup pinned below the status bar that lets the user switch between list and
 * grid display. The constructor inflates the views and then builds the PopupWindow, in that order,
 * because setupPopup needs contentView. A click on a row notifies the SortListener and then
 * dismisses the popup, and the dismiss listener reports every dismissal, including outside
 * touches. updateSortState highlights and disables the current mode.
 */
package com.lanmeto.recently.sort;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.recently.R;

public class SortPopup implements View.OnClickListener {
    private View contentView;
    private PopupWindow popupWindow;
    private RelativeLayout listLayout, gridLayout;
    private ASTextView titleView, listText, gridText;
    private ImageView listCheck, gridCheck;
    private int statusBarHeight;
    private int checkedColor, uncheckedColor;
    /**
     * Must be set before the popup is shown or clicked, because showAt, onClick and the dismiss
     * listener all call it without a null check.
     */
    public SortListener listener;

    public interface SortListener {
        void onShow();

        void onDismiss();

        void listShowClick();

        void gridShowClick();
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    public SortPopup(Context context) {
        initViews(context);
        setupPopup();
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.layout_common_sort_view, null);
        titleView = (ASTextView) contentView.findViewById(R.id.tv_title);
        listLayout = (RelativeLayout) contentView.findViewById(R.id.rl_show_by_list);
        gridLayout = (RelativeLayout) contentView.findViewById(R.id.rl_show_by_grid);
        listText = (ASTextView) contentView.findViewById(R.id.as_list);
        gridText = (ASTextView) contentView.findViewById(R.id.as_grid);
        listCheck = (ImageView) contentView.findViewById(R.id.iv_aslist_check);
        gridCheck = (ImageView) contentView.findViewById(R.id.iv_asgrid_check);
        // Read once at construction and used as the popup's y offset in showAt.
        statusBarHeight = getStatusBarHeight(context);

        checkedColor = ValuesUtil.getColor(R.color.app_color);
        uncheckedColor = ValuesUtil.getColor(R.color.black_333333);

        titleView.setOnClickListener(this);
        listLayout.setOnClickListener(this);
        gridLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click, the title included, ends in dismiss(), and only the list and grid rows
        // notify the listener first.
        int id = v.getId();
        if (id != R.id.tv_title) {
            if (id == R.id.rl_show_by_list) {
                listener.listShowClick();
            } else if (id == R.id.rl_show_by_grid) {
                listener.gridShowClick();
            }
        }
        dismiss();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * onShow is reported only if the window is actually showing after the call.
     */
    public void showAt(View parent) {
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusBarHeight);
        if (popupWindow.isShowing()) {
            listener.onShow();
        }
    }

    /**
     * The current mode gets the checked color and a visible check mark and is disabled so it can't
     * be picked again, while the other mode stays enabled with the unchecked color.
     */
    public void updateSortState(boolean isList) {//显示方式
        //AS-List
        listText.setTextColor(isList ? checkedColor : uncheckedColor);
        listText.setEnabled(!isList);
        listCheck.setVisibility(isList ? View.VISIBLE : View.INVISIBLE);
        //AS-Grid
        gridText.setTextColor(isList ? uncheckedColor : checkedColor);
        gridText.setEnabled(isList);
        gridCheck.setVisibility(isList ? View.INVISIBLE : View.VISIBLE);
    }

    private int getStatusBarHeight(Context context) {
        // Looks up the platform "status_bar_height" dimension by name and returns -1 when it isn't
        // found, and that -1 would then be used as the y offset.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return -1;
    }

    private void setupPopup() {
        // The content is full width with height wrapped to content, and the final true makes the
        // window focusable.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is set together with outside touchability so that touches outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Both dismiss() and outside touches land here, so the listener sees every close.
                listener.onDismiss();
            }
        });
    }
}
