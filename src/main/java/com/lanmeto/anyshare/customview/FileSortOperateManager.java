/*
 * Shows a full-width popup, inflated from ll_popwindow_sortoperate, that repeats the main title
 * bar above two choice groups: list or grid display, and name or time sorting. It forwards row
 * taps to the caller. The constructor inflates the view, wires the clicks to onClick, and caches
 * the colors and the status bar height. The PopupWindow is built on the first showPopWindow call
 * and reused after that. Callers push state in with setShowState, setEnableState and
 * setTitleStatus, and must register both callback interfaces first, because neither is
 * null-checked.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;

/**
 * 功能描述:
 * 弹出排序、显示方式选择view
 * 主页titlebar的样式
 */
public class FileSortOperateManager implements View.OnClickListener {

    // 弹窗显示、消失时的回调
    private IFileSortOperate fileSortOperate;
    private PopupWindow popupWindow;
    private View popView;

    // 排序、显示方式切换点击监听
    private IFileSortOperateClickListener operateClickListener;

    private ASTextView as_list, as_grid;
    private ImageView iv_aslist_check, iv_asgrid_check;
    private View rl_show_by_list, rl_show_by_grid, rl_sort_by_name, rl_sort_by_time;

    private ASTextView as_name, as_time;
    private ImageView iv_asname_check, iv_astime_check;

    /**
     * Status bar height in pixels, or -1 when that dimension is not found; used as the popup's top
     * offset.
     */
    private int y_offset;
    private int enableColor;
    private int unenableColor;

    //titlebar
    private View rl_filelist_titlebar;

    private ASTextView tv_allselect, tv_cancel;
    private RelativeLayout rl_upload_plus, rl_multiple_select;
    private TextView tv_title;
    private LinearLayout ll_back;

    /**
     * Does nothing before the first showPopWindow, while popupWindow is still null.
     */
    public void closePopWindow() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    // 实现排序、显示方式的点击事件
    @Override
    public void onClick(View v) {
        // Each row calls its own operateClickListener method, so that listener must be set before
        // the popup can be tapped.
        switch (v.getId()) {
            case R.id.rl_show_by_list:
                operateClickListener.listShowClick();
                break;
            case R.id.rl_show_by_grid:
                operateClickListener.gridShowClick();
                break;
            case R.id.rl_sort_by_name:
                operateClickListener.nameSortClick();
                break;
            case R.id.rl_sort_by_time:
                operateClickListener.timeSortClick();
                break;
        }
        // Dismissing here also fires fileSortOperate.onDismiss through the listener installed in
        // showPopWindow.
        closePopWindow();
    }

    public FileSortOperateManager(Context context) {
        initView(context);
    }

    /**
     * 获取状态栏高度，找不到资源时返回-1
     */
    private int getStatusHeight(Context context) {
        int statusHeight = -1;
        // getIdentifier returns 0 when the platform dimen is absent, which keeps the -1 default.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    // 初始化排序、显示方式、titlebar相关控件
    private void initView(Context context) {
        popView = View.inflate(context, R.layout.ll_popwindow_sortoperate, null);

        as_name = popView.findViewById(R.id.as_name);
        as_time = popView.findViewById(R.id.as_time);
        iv_asname_check = popView.findViewById(R.id.iv_asname_check);
        iv_astime_check = popView.findViewById(R.id.iv_astime_check);

        rl_filelist_titlebar = popView.findViewById(R.id.rl_filelist_titlebar);
        rl_sort_by_name = popView.findViewById(R.id.rl_sort_by_name);
        rl_sort_by_time = popView.findViewById(R.id.rl_sort_by_time);

        as_list = popView.findViewById(R.id.as_list);
        as_grid = popView.findViewById(R.id.as_grid);
        iv_aslist_check = popView.findViewById(R.id.iv_aslist_check);
        iv_asgrid_check = popView.findViewById(R.id.iv_asgrid_check);
        rl_show_by_list = popView.findViewById(R.id.rl_show_by_list);
        rl_show_by_grid = popView.findViewById(R.id.rl_show_by_grid);

        rl_sort_by_name.setOnClickListener(this);
        rl_sort_by_time.setOnClickListener(this);
        rl_show_by_list.setOnClickListener(this);
        rl_show_by_grid.setOnClickListener(this);

        // Colors for the chosen option and the other option, read once and used by setShowState
        // and setEnableState.
        enableColor = ValuesUtil.getColor(R.color.app_color);
        unenableColor = ValuesUtil.getColor(R.color.black_333333);

        y_offset = getStatusHeight(context);

        // A tap on the title bar copy reaches onClick, matches no row, and just closes the popup.
        rl_filelist_titlebar.setOnClickListener(this);

        ll_back = popView.findViewById(R.id.ll_back);
        tv_allselect = popView.findViewById(R.id.tv_allselect);
        tv_title = popView.findViewById(R.id.tv_title);
        rl_upload_plus = popView.findViewById(R.id.rl_upload_plus);
        rl_multiple_select = popView.findViewById(R.id.rl_multiple_select);
        tv_cancel = popView.findViewById(R.id.tv_cancel);

    }

    // 设置sortby的按钮显示状态
    public void setEnableState(boolean enable) {
        // true gives the name row enableColor, a visible check mark and a disabled label, and
        // gives the time row the opposite; false swaps all six settings.
        as_name.setTextColor(enable ? enableColor : unenableColor);
        as_name.setEnabled(!enable);
        iv_asname_check.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);

        as_time.setTextColor(enable ? unenableColor : enableColor);
        as_time.setEnabled(enable);
        iv_astime_check.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
    }

    public void setFileSortOperate(IFileSortOperate fileSortOperate) {
        this.fileSortOperate = fileSortOperate;
    }

    public void setFileSortOperateClickListener(IFileSortOperateClickListener operateClickListener) {
        this.operateClickListener = operateClickListener;
    }

    //设置showby的按钮显示状态
    public void setShowState(boolean enable) {
        // Same scheme as setEnableState: true marks list as chosen, false marks grid.
        as_list.setTextColor(enable ? enableColor : unenableColor);
        as_list.setEnabled(!enable);
        iv_aslist_check.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);

        as_grid.setTextColor(enable ? unenableColor : enableColor);
        as_grid.setEnabled(enable);
        iv_asgrid_check.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 主页titlebar的状态
     * @param params
     *  params[0-5] 依次对应之后控件，取其可见性:
     *              0=ll_back 1=tv_allselect 2=tv_title(取其文字)
     *              3=rl_upload_plus 4=rl_multiple_select
     *              5=tv_cancel
     */
    public void setTitleStatus(View... params) {
        // Needs at least six views with an ASTextView at index 2, otherwise the indexing or the
        // cast throws; the other views only lend their visibility.
        ll_back.setVisibility(params[0].getVisibility());
        tv_allselect.setVisibility(params[1].getVisibility());
        tv_title.setText(((ASTextView) params[2]).getText().toString());
        rl_upload_plus.setVisibility(params[3].getVisibility());
        rl_multiple_select.setVisibility(params[4].getVisibility());
        tv_cancel.setVisibility(params[5].getVisibility());
    }

    public void showPopWindow(View rootView) {
        if (popupWindow == null) {
            // Created once and reused, so the dismiss listener is installed a single time; the
            // last argument makes the window focusable.
            popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable together with outside-touchable lets a tap outside close the
            // popup; a ColorDrawable with no color is transparent.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on each dismissal, whether from closePopWindow or an outside tap, and
                    // needs setFileSortOperate to have been called.
                    fileSortOperate.onDismiss();
                }
            });
        }
        // Placed at the top centre of rootView's window and pushed down past the status bar by
        // y_offset.
        popupWindow.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, y_offset);
        // onShow is reported only if the window reports itself showing after the call.
        if (popupWindow.isShowing()) {
            fileSortOperate.onShow();
        }
    }

    /**
     * Sets only the title text and leaves the other title bar widgets as they are.
     */
    public void setTitleStatus(String title) {
        tv_title.setText(title);
    }

    /**
     * 弹窗显示、消失回调
     */
    public interface IFileSortOperate {
        void onShow();

        void onDismiss();
    }

    /**
     * 排序、显示方式切换点击监听
     */
    public interface IFileSortOperateClickListener{
        void listShowClick();
        void gridShowClick();
        void nameSortClick();
        void timeSortClick();
    }
}
