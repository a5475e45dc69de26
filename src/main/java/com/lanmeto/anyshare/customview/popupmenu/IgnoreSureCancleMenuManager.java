/*
 * Wraps the confirm/cancel popup so that a choice the user asked to remember is replayed without
 * showing the popup again. isRecord and isSure persist across showMenu calls. Once the user ticks
 * the checkbox and presses a button, later showMenu calls skip the popup and pass the stored
 * isSure straight to the OnClickByRecord callback. reset() clears both flags and the checkbox, so
 * the next showMenu shows the popup again. Before showing the popup it hides the FileActionView's
 * progress. Either button calls showLoadingDialog on that view before the callback runs.
 */
package com.lanmeto.anyshare.customview.popupmenu;

import android.content.Context;

import com.lanmeto.anyshare.filelist.FileActionView;

/**
 * 描述: 以PopupWindow为主体、可记住选择的选择框
 */

public class IgnoreSureCancleMenuManager {

    /**
     * Once true, it stays true until reset() is called.
     */
    private boolean isRecord; //用于判断此操作是否被记住
    private boolean isSure; //用于判断此操作被记住后是取消还是确定
    private IgnoreSureCancleMenu mIgnoreSureCancleMenu;
    private OnClickByRecord mOnClick;
    private FileActionView view;

    public IgnoreSureCancleMenuManager(Context context, FileActionView view) {
        this.view = view;
        this.mIgnoreSureCancleMenu = new IgnoreSureCancleMenu(context);
        this.isRecord = false;
    }

    /**
     *初始化选择框
     */
    public void reset(){
        this.isRecord = false;
        this.isSure = false;
        mIgnoreSureCancleMenu.reset();
    }

    /**
     *设置复选框是否可见
     * @param isVisiblity 可见记为false，已记为true
     */
    public void setCheckboxIsVisibility(boolean isVisiblity){
        mIgnoreSureCancleMenu.setCheckboxIsVisibility(isVisiblity);
    }

    /**
     *设置选择结果的回调
     * @param mOnClick 回调，参数true代表确定，false代表取消
     */
    public void setOnClickByRecord(OnClickByRecord mOnClick) {
        this.mOnClick = mOnClick;
    }
    /**
     * Example: on the first call the user ticks the box and presses sure, which sets isSure and
     * isRecord to true and calls back with true. On the next call the popup is skipped and the
     * callback receives true at once.
     */
    public void showMenu(String content,String titletop){
        //此操作被选择框记住了
        if (isRecord){
            if (this.mOnClick!=null){
                mOnClick.onClickByRecord(isSure);
            }
        }else{
            this.view.hideProgress();
            mIgnoreSureCancleMenu.setPopMessage(content, titletop);
            // A new listener is installed on each showing. It writes the outcome into this
            // manager's fields.
            mIgnoreSureCancleMenu.setOnIgnoreSurePopItemClickListener(new IgnoreSureCancleMenu.OnIgnoreSurePopItemClickListener() {
                @Override
                public void onSure(boolean record) {
                    // isSure is updated even when the box is not ticked, but it is only replayed
                    // while isRecord is true.
                    isSure=true;
                    // Without braces, the if controls only the isRecord assignment; the lines
                    // after it run in every case.
                    if (record)//记住用户操作的“确定or取消”
                    isRecord=true;//确认操作被记住了，之后的操作不弹出选择框
                    IgnoreSureCancleMenuManager.this.view.showLoadingDialog();//关闭dialog
                    if (IgnoreSureCancleMenuManager.this.mOnClick!=null){
                        mOnClick.onClickByRecord(isSure);
                    }

                }

                @Override
                public void onCancle(boolean record) {
                    isSure=false;
                    if (record)
                    isRecord=true;//取消操作被记住了，之后的操作不弹出选择框
                    IgnoreSureCancleMenuManager.this.view.showLoadingDialog();//关闭dialog
                    if (IgnoreSureCancleMenuManager.this.mOnClick!=null){
                        mOnClick.onClickByRecord(isSure);
                    }
                }
            });
            this.mIgnoreSureCancleMenu.show();
        }

    }

    /**
     * The argument carries isSure, the button outcome, not the checkbox state.
     */
    public interface OnClickByRecord{
        void onClickByRecord(boolean record);
    }

}
