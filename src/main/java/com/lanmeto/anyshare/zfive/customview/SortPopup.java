/*
 * Popup pinned to the top of the screen for choosing the file sort order (name or time) and the
 * display mode (list or grid), with a copy of the screen's title bar above the options. Row clicks
 * go to the SortActionListener and then close the popup; showing and closing are reported through
 * the SortCallback. Both listeners are used without null checks, so setCallback must come before
 * showAtTop and setActionListener before any row click. Callers keep the check marks current with
 * updateSortChecks and updateModeChecks, and mirror their own title bar with
 * setTitleBarVisibility.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

public class SortPopup implements View.OnClickListener {
    private Five_ASTextView asNameText;
    private Five_ASTextView asTimeText;
    private Five_ASTextView asListText;
    private Five_ASTextView asGridText;
    private ImageView asNameCheck;
    private ImageView asTimeCheck;
    private ImageView asListCheck;
    private ImageView asGridCheck;
    private View sortNameRow;
    private View sortTimeRow;
    private View showListRow;
    private View showGridRow;
    private PopupWindow popupWindow;
    private SortActionListener actionListener;
    private View rootView;
    /**
     * These are the colour for the chosen option (app_color) and for the other options
     * (black_333333), resolved once in initViews.
     */
    private int selectedColor, normalColor;
    /**
     * This is the y offset for showAtTop, so the popup starts just below the status bar; it is -1
     * when the platform dimen is not found.
     */
    private int statusBarHeight;
    private SortCallback callback;
    private View titleBarLayout;
    private LinearLayout backLayout;
    private Five_ASTextView selectAllText;
    private TextView titleText;
    private RelativeLayout uploadPlusLayout;
    private RelativeLayout multiSelectLayout;
    private Five_ASTextView cancelText;

    public SortPopup(Context ctx) {
        initViews(ctx);
    }

    private void initViews(Context context) {
        rootView = View.inflate(context, R.layout.zfive_ll_popwindow_sortoperate, null);

        asNameText = (Five_ASTextView) rootView.findViewById(R.id.as_name);
        asNameCheck = (ImageView) rootView.findViewById(R.id.iv_asname_check);
        sortNameRow = rootView.findViewById(R.id.rl_sort_by_name);

        asTimeText = (Five_ASTextView) rootView.findViewById(R.id.as_time);
        asTimeCheck = (ImageView) rootView.findViewById(R.id.iv_astime_check);
        sortTimeRow = rootView.findViewById(R.id.rl_sort_by_time);

        asListText = (Five_ASTextView) rootView.findViewById(R.id.as_list);
        asListCheck = (ImageView) rootView.findViewById(R.id.iv_aslist_check);
        showListRow = rootView.findViewById(R.id.rl_show_by_list);

        asGridText = (Five_ASTextView) rootView.findViewById(R.id.as_grid);
        asGridCheck = (ImageView) rootView.findViewById(R.id.iv_asgrid_check);
        showGridRow = rootView.findViewById(R.id.rl_show_by_grid);

        sortNameRow.setOnClickListener(this);
        sortTimeRow.setOnClickListener(this);
        showListRow.setOnClickListener(this);
        showGridRow.setOnClickListener(this);

        selectedColor = ResourceUtil.getColor(R.color.app_color,context);
        normalColor = ResourceUtil.getColor(R.color.black_333333,context);

        statusBarHeight = getStatusBarHeight(context);

        //title bar
        titleBarLayout = rootView.findViewById(R.id.rl_filelist_titlebar);
        backLayout = (LinearLayout) rootView.findViewById(R.id.ll_back);
        selectAllText = (Five_ASTextView) rootView.findViewById(R.id.tv_allselect);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);

        uploadPlusLayout = (RelativeLayout) rootView.findViewById(R.id.rl_upload_plus);
        multiSelectLayout = (RelativeLayout) rootView.findViewById(R.id.rl_multiple_select);
        cancelText = (Five_ASTextView) rootView.findViewById(R.id.tv_cancel);

        // The title bar copy has no case in onClick, so tapping it only runs the final dismiss.
        titleBarLayout.setOnClickListener(this);
    }

    public void showAtTop(View parent) {
        // The window and its dismiss listener are built on the first show and reused after that.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    callback.onDismiss();
                }
            });
        }

        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusBarHeight);

        // onShow is reported only if the window actually appeared.
        if (popupWindow.isShowing()) {
            callback.onShow();
        }
    }

    public void dismiss() {
        // Before the first show there is no window, so nothing happens and onDismiss is not
        // reported.
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * Looks up the platform status bar dimen by name in the android package; getIdentifier returns
     * 0 when it is missing, which leaves the result at -1.
     */
    private int getStatusBarHeight(Context context) {
        int result = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * This expects at least six views in this order: back, select all, title, upload plus,
     * multi-select and cancel, and views[2] must be a Five_ASTextView. The state is copied once,
     * so later changes on the source views are not mirrored.
     */
    public void setTitleBarVisibility(View... views) {
        backLayout.setVisibility(views[0].getVisibility());
        selectAllText.setVisibility(views[1].getVisibility());
        titleText.setText(((Five_ASTextView) views[2]).getText().toString());

        uploadPlusLayout.setVisibility(views[3].getVisibility());
        multiSelectLayout.setVisibility(views[4].getVisibility());
        cancelText.setVisibility(views[5].getVisibility());
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public interface SortCallback {
        public void onShow();

        public void onDismiss();
    }

    public void setCallback(SortCallback callback) {
        this.callback = callback;
    }

    public void setActionListener(SortActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Marks one sort option as chosen. For example, true colours the name text with app_color,
     * shows its check and disables that text, while the time text gets black_333333 and its check
     * turns INVISIBLE, keeping its layout space.
     */
    public void updateSortChecks(boolean sortByName) {
        asNameText.setTextColor(sortByName ? selectedColor : normalColor);
        asNameText.setEnabled(!sortByName);
        asNameCheck.setVisibility(sortByName ? View.VISIBLE : View.INVISIBLE);
        asTimeText.setTextColor(sortByName ? normalColor : selectedColor);
        asTimeText.setEnabled(sortByName);
        asTimeCheck.setVisibility(sortByName ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The display mode follows the same pattern: true marks list and false marks grid.
     */
    public void updateModeChecks(boolean listShow) {
        asListText.setTextColor(listShow ? selectedColor : normalColor);
        asListText.setEnabled(!listShow);
        asListCheck.setVisibility(listShow ? View.VISIBLE : View.INVISIBLE);
        asGridText.setTextColor(listShow ? normalColor : selectedColor);
        asGridText.setEnabled(listShow);
        asGridCheck.setVisibility(listShow ? View.INVISIBLE : View.VISIBLE);
    }

    public interface SortActionListener {
        public void nameSortClick();

        public void timeSortClick();

        public void listShowClick();

        public void gridShowClick();
    }

    @Override
    public void onClick(View that) {
        // Each row id picks one listener call; ids without a case fall through to dismiss.
        switch (that.getId()) {
            case R.id.rl_sort_by_name: {
                actionListener.nameSortClick();
                break;
            }
            case R.id.rl_sort_by_time: {
                actionListener.timeSortClick();
                break;
            }
            case R.id.rl_show_by_list: {
                actionListener.listShowClick();
                break;
            }
            case R.id.rl_show_by_grid: {
                actionListener.gridShowClick();
                break;
            }
        }

        // This runs after every click and so also fires SortCallback.onDismiss through the dismiss
        // listener.
        dismiss();
    }
}
