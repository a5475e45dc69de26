/*
 * Shows a top-anchored menu for choosing the sort order (name or time) and the display mode (list
 * or grid), titled with the current folder name, and reports taps to a SortListener. The owner
 * marks the current choices with setTimeSortSelected and setListModeChecked. A tap on any option
 * or on the title bar calls the matching listener method, if there is one, and then dismisses. The
 * listener must be set before show or any dismissal, since both call it with no check.
 */
package com.lanmeto.personal.recyclebin.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.personal.R;

public class RecycleSortPopup implements View.OnClickListener {
    private PopupWindow popupWindow;
    private View contentView, titleBar, nameSortLayout, timeSortLayout, listShowLayout, gridShowLayout;
    private SortListener listener;
    private ASTextView nameSortText, timeSortText, listShowText, gridShowText, titleText;
    private ImageView nameCheck, timeCheck, listCheck, gridCheck;
    /**
     * The two colours are read once at construction. statusBarOffset is the y offset that show
     * passes to showAtLocation.
     */
    private int selectedColor, normalColor, statusBarOffset;

    public RecycleSortPopup(Context context) {
        initViews(context);
        setupPopup();
    }

    private void setupPopup() {
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // 控制点击外部可以dismiss
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // 完全透明
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(() -> listener.onDismiss());
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    /**
     * Exactly one of list and grid is highlighted and shows its check mark. The highlighted
     * option's text is disabled and the other is enabled.
     */
    public void setListModeChecked(boolean isListMode) {
        listShowText.setTextColor(isListMode ? selectedColor : normalColor);
        listShowText.setEnabled(!isListMode);
        listCheck.setVisibility(isListMode ? View.VISIBLE : View.INVISIBLE);
        gridShowText.setTextColor(isListMode ? normalColor : selectedColor);
        gridShowText.setEnabled(isListMode);
        gridCheck.setVisibility(isListMode ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_sort_by_name) {
            listener.nameSortClick();
        } else if (id == R.id.rl_sort_by_time) {
            listener.timeSortClick();
        } else if (id == R.id.rl_show_by_list) {
            listener.listShowClick();
        } else if (id == R.id.rl_show_by_grid) {
            listener.gridShowClick();
        }
        dismiss();
    }

    /**
     * Name and time are mutually exclusive, and false highlights name. Unlike setListModeChecked,
     * this leaves the enabled state alone.
     */
    public void setTimeSortSelected(boolean isTimeSort) {
        timeSortText.setTextColor(isTimeSort ? selectedColor : normalColor);
        timeCheck.setVisibility(isTimeSort ? View.VISIBLE : View.INVISIBLE);
        nameSortText.setTextColor(isTimeSort ? normalColor : selectedColor);
        nameCheck.setVisibility(isTimeSort ? View.INVISIBLE : View.VISIBLE);
    }

    public void show(View parent, String folderName) {
        titleText.setText(folderName);
        // The menu is placed at the top and shifted down by the status bar height. onShow is
        // called only if the window reports showing after showAtLocation.
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusBarOffset);
        if (popupWindow.isShowing()) {
            listener.onShow();
        }
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.module_personal_layout_recycle_sort, null);
        nameSortText = contentView.findViewById(R.id.as_name);
        timeSortText = contentView.findViewById(R.id.as_time);
        listShowText = contentView.findViewById(R.id.as_list);
        gridShowText = contentView.findViewById(R.id.as_grid);
        nameCheck = contentView.findViewById(R.id.iv_asname_check);
        timeCheck = contentView.findViewById(R.id.iv_astime_check);
        listCheck = contentView.findViewById(R.id.iv_aslist_check);
        gridCheck = contentView.findViewById(R.id.iv_asgrid_check);
        titleBar = contentView.findViewById(R.id.rl_filelist_titlebar);
        nameSortLayout = contentView.findViewById(R.id.rl_sort_by_name);
        timeSortLayout = contentView.findViewById(R.id.rl_sort_by_time);
        listShowLayout = contentView.findViewById(R.id.rl_show_by_list);
        gridShowLayout = contentView.findViewById(R.id.rl_show_by_grid);
        titleText = contentView.findViewById(R.id.tv_title);
        nameSortLayout.setOnClickListener(this);
        timeSortLayout.setOnClickListener(this);
        listShowLayout.setOnClickListener(this);
        gridShowLayout.setOnClickListener(this);
        selectedColor = ValuesUtil.getColor(R.color.app_color);
        normalColor = ValuesUtil.getColor(R.color.black_333333);
        statusBarOffset = getStatusBarHeight(context);
        titleBar.setOnClickListener(this);
    }

    /**
     * Also called from onClick after each tap. Dismissing triggers listener.onDismiss through the
     * dismiss listener.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public interface SortListener {

        //菜单关闭后的回调
        void onDismiss();

        void nameSortClick();

        void timeSortClick();

        void listShowClick();

        void gridShowClick();

        void onShow();

    }

    /**
     * Looks up the platform dimension named status_bar_height. getIdentifier returns 0 when the
     * name is absent, and the method then returns -1, which show uses as the y offset.
     */
    private int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return -1;
    }
}
