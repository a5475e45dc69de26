/*
 * Shows a popup of delete, copy, move and rename actions anchored to the bottom-right of the
 * window. Each tap is forwarded to an IFileMoreOperateClickListener and then the popup is closed.
 * The popup is created on the first show and reused after that. Its offsets are computed once at
 * construction: the vertical offset is the gap between the real display height and the app display
 * height plus 50dp, and the horizontal offset is a fifth of that.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.SizeUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;

import java.lang.reflect.Method;

public class FileMoreOperateManager implements View.OnClickListener {
    private PopupWindow popupWindow;
    private View popView;
    private ASTextView btn_del;
    private ASTextView btn_rename;
    private ASTextView btn_move;
    private ASTextView btn_copy;
    /**
     * Must be set before any button is tapped, because onClick calls it without a null check.
     */
    private IFileMoreOperateClickListener operateClickListener;

    private int enableColor;
    private int unenableColor;

    /**
     * Example: a real height of 2340, an app height of 2200 and a dp2px(50) of 150 give 290. The
     * horizontal offset is then 290 / 5 = 58.
     */
    private int y_offset;

    public FileMoreOperateManager(Context context) {
        initView(context);
    }

    //获取屏幕的高度
    public static int getScreenHeight(Context context) {
        // The default display metrics give the app display area height, which can be smaller than
        // the real height returned by getDpi.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    private void initView(Context context) {
        popView = View.inflate(context, R.layout.ll_popwindow_moreoperate, null);
        btn_del = (ASTextView) popView.findViewById(R.id.btn_del);
        btn_copy = (ASTextView) popView.findViewById(R.id.btn_copy);
        btn_move = (ASTextView) popView.findViewById(R.id.btn_move);
        btn_rename = (ASTextView) popView.findViewById(R.id.btn_rename);
        btn_copy.setOnClickListener(this);
        btn_move.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        btn_rename.setOnClickListener(this);
        enableColor = ValuesUtil.getColor(R.color.white);
        unenableColor = ValuesUtil.getColor(R.color.gray_767578);

        y_offset = getBottomStatusHeight(context) + SizeUtils.dp2px(50);
    }

    public void showPopWindow(View view) {
        // The popup is created once and reused. An empty ColorDrawable background lets the
        // outside-touchable setting dismiss it when the user touches outside.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置外部可点击
            popupWindow.setOutsideTouchable(true);
            /* 设置此参数获得焦点 */
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
        }
        // With BOTTOM | RIGHT gravity, the offsets are measured inward from the right and bottom
        // edges of the window.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, y_offset / 5, y_offset);
    }

    public void closePopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 得到设备屏幕的真实高度
     */
    public int getDpi(Context context) {
        // Reads the full display height through Display.getRealMetrics, invoked by reflection. If
        // any step fails it returns 0, and getBottomStatusHeight then comes out negative.
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * 设备底部状态栏高度
     */
    public int getBottomStatusHeight(Context context) {
        // The difference is the height taken by system bars outside the app area. For example,
        // 2340 minus 2200 gives 140.
        int totalHeight = getDpi(context);
        int contentHeight = getScreenHeight(context);
        return totalHeight - contentHeight;
    }

    @Override
    public void onClick(View view) {
        // Each action notifies the listener first and then dismisses the popup.
        switch (view.getId()) {
            case R.id.btn_del:
                operateClickListener.deleteClick();
                closePopWindow();
                break;
            case R.id.btn_move:
                operateClickListener.moveClick();
                closePopWindow();
                break;
            case R.id.btn_copy:
                operateClickListener.copyClick();
                closePopWindow();
                break;
            case R.id.btn_rename:
                operateClickListener.renameClick();
                closePopWindow();
                break;
        }
    }

    public void setFileMoreOperateClickListener(IFileMoreOperateClickListener clickListener) {
        this.operateClickListener = clickListener;
    }

    /**
     * A disabled button is greyed with gray_767578, and an enabled one is white.
     */
    public void setRenameButtonEnable(boolean enable) {
        btn_rename.setEnabled(enable);
        btn_rename.setTextColor(enable ? enableColor : unenableColor);
    }

    public void setDeleteButtonEnable(boolean enable) {
        btn_del.setEnabled(enable);
        btn_del.setTextColor(enable ? enableColor : unenableColor);
    }

    public interface IFileMoreOperateClickListener {
        void deleteClick();

        void renameClick();

        void moveClick();

        void copyClick();
    }
}
