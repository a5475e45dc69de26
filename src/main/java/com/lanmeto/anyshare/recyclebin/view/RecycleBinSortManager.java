/*
 * Shows a popup at the top of the screen for choosing the recycle bin sort order, by name or by
 * modified time, and forwards the choice to a SortListener. The constructor inflates the layout
 * and builds the popup once. show sets the title, places the popup under the status bar and calls
 * onShow. A click on the title bar or on an option calls the matching listener method and then
 * dismisses, which calls onDismiss. updateSortState only repaints colors and check marks and does
 * not change when an option is clicked. setListener must come before show or any dismiss, since
 * those paths call the listener without a null check.
 */
package com.lanmeto.anyshare.recyclebin.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RecycleBinSortManager implements View.OnClickListener {
    private PopupWindow popupWindow;
    private SortListener listener;

    private View contentView;
    private View titleBarView;
    private View sortByNameLayout;
    private View sortByTimeLayout;

    private ImageView nameCheckIcon;
    private ImageView timeCheckIcon;

    private ASTextView nameSortText;
    private ASTextView timeSortText;
    private ASTextView titleText;

    /**
     * Pixel height of the system status bar, or -1 when that platform dimension is missing. It is
     * used as the popup's top offset.
     */
    private int statusBarHeight;
    private int selectedColor;
    private int unselectedColor;

    public RecycleBinSortManager(Context context) {
        initViews(context);
        initPopupWindow();
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    /**
     * Exactly one option looks selected. True colors the time row and shows its check; false does
     * the same for name. The other row gets the unselected color and an INVISIBLE check, which
     * keeps its space in the layout.
     */
    public void updateSortState(boolean isSortByTime) {
        timeSortText.setTextColor(isSortByTime ? selectedColor : unselectedColor);
        timeCheckIcon.setVisibility(isSortByTime ? View.VISIBLE : View.INVISIBLE);
        nameSortText.setTextColor(isSortByTime ? unselectedColor : selectedColor);
        nameCheckIcon.setVisibility(isSortByTime ? View.INVISIBLE : View.VISIBLE);
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.layout_recycle_sort, null);
        nameSortText = (ASTextView) contentView.findViewById(R.id.as_name);
        timeSortText = (ASTextView) contentView.findViewById(R.id.as_time);
        nameCheckIcon = (ImageView) contentView.findViewById(R.id.iv_asname_check);
        timeCheckIcon = (ImageView) contentView.findViewById(R.id.iv_astime_check);
        titleBarView = contentView.findViewById(R.id.rl_filelist_titlebar);
        sortByNameLayout = contentView.findViewById(R.id.rl_sort_by_name);
        sortByTimeLayout = contentView.findViewById(R.id.rl_sort_by_time);
        titleText = (ASTextView) contentView.findViewById(R.id.tv_title);

        sortByNameLayout.setOnClickListener(this);
        sortByTimeLayout.setOnClickListener(this);

        selectedColor = ResourceUtil.getColor(R.color.app_color, context);
        unselectedColor = ResourceUtil.getColor(R.color.black_333333, context);
        statusBarHeight = getStatusBarHeight(context);
        // The title bar matches no case in onClick, so a tap there only dismisses the popup.
        titleBarView.setOnClickListener(this);
    }

    private void initPopupWindow() {
        // The final true makes the popup focusable. Together with the empty ColorDrawable
        // background below, this lets outside touches and the back key dismiss it.
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setOutsideTouchable(true);
        //设置点击menu以外其他地方以及返回键退出
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable();
        // 点back键和其他地方使其消失
        popupWindow.setBackgroundDrawable(dw);
        //关闭后通知监听器
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Fires on every dismiss, whether from an option, the title bar, an outside touch
                // or back.
                listener.onDismiss();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Every click, including one on an unmatched view, ends by dismissing, which in turn fires
        // onDismiss.
        switch (v.getId()) {
            case R.id.rl_sort_by_name://排序按照名称
                listener.onSortByName();
                break;
            case R.id.rl_sort_by_time://排序按照修改时间
                listener.onSortByTime();
                break;
        }
        dismiss();
    }

    /**
     * 显示PopupWindow
     *
     * @param parent   相对父容器位置
     * @param pathName 显示标题
     */
    public void show(View parent, String pathName) {
        titleText.setText(pathName);
        // Placed at the top, centered horizontally, and shifted down by the status bar height so
        // it sits just below the status bar.
        if (!(popupWindow instanceof PopupWindow)) {
            popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusBarHeight);
        } else {
            VdsAgent.showAtLocation((PopupWindow) popupWindow, parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusBarHeight);
        }
        // onShow is called only if the popup actually became visible.
        if (popupWindow.isShowing()) {
            listener.onShow();
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private int getStatusBarHeight(Context context) {
        // Starts at -1, so a missing resource yields -1 rather than 0.
        int statusBarHeight = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found, hence the test for a positive id.
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    public interface SortListener {
        void onShow();

        void onDismiss();

        void onSortByName();

        void onSortByTime();
    }
}
