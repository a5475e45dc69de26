/*
 * Shows a full-screen, centered confirm/cancel popup with a title, a message and a "remember"
 * checkbox. It reports which button was pressed, together with the checkbox state, to a listener.
 * The constructor inflates the layout and wraps it in a PopupWindow. It then binds the views in
 * initView before initData attaches listeners to them. The record flag mirrors the checkbox and is
 * handed to the listener. Pressing either button calls the listener first and then dismisses the
 * popup. show() needs the Context to be a BaseActivity, because the popup is anchored on that
 * activity's window decor view.
 */
package com.lanmeto.anyshare.customview.popupmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;

/**
 * 描述: 带复选框的确认/取消 菜单
 */
public class IgnoreSureCancleMenu implements View.OnClickListener{
    private Context mContext;
    private PopupWindow mPopupWindow;
    private OnIgnoreSurePopItemClickListener mClickListener;
    /**
     * Mirrors the checkbox state. Only the checkbox listener and reset() change it, and it is read
     * when a button is pressed.
     */
    private boolean record = false;
    private TextView tv_title_top;
    private TextView tv_message;
    private TextView cancle;
    private TextView sure;
    private CheckBox rb_record;

    /**
     * The first argument goes to the message view and the second to the top title. It relies on
     * the views the constructor has already bound.
     */
    public void setPopMessage(String content, String mtitle_top) {
        tv_message.setText(content);
        tv_title_top.setText(mtitle_top);
    }

    public IgnoreSureCancleMenu(Context context) {

        mContext = context;
        View popView = View.inflate(mContext,R.layout.ignore_sure_cancle_pop,null);
        // Both dimensions are MATCH_PARENT, so the popup window covers the whole activity window.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A colour of 0x0000 has zero alpha, so the popup background is fully transparent.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // initView must run first, because initData sets listeners on the fields initView fills;
        // in the other order those fields would still be null.
        initView(popView);
        initData();

    }
    public void dismiss(){
        mPopupWindow.dismiss();
    }
    public boolean isShowing(){
        // Guards against a null window as well as reporting whether it is currently shown.
        return mPopupWindow!=null&&mPopupWindow.isShowing();
    }

    private void initData() {
        record = false;
        cancle.setOnClickListener(this);
        sure.setOnClickListener(this);
        rb_record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The record flag simply follows the new checked state b.
                if (b){
                    record = true;//记住操作的选择

                }else{
                    record = false;
                }
            }
        });
    }

    private void initView(View popView) {

        tv_title_top = (TextView) popView.findViewById(R.id.tv_title_top);
        tv_message = (TextView) popView.findViewById(R.id.tv_message);
        cancle = (TextView) popView.findViewById(R.id.cancle);
        sure = (TextView) popView.findViewById(R.id.sure);
        rb_record = (CheckBox) popView.findViewById(R.id.rb_record);
    }

    @Override
    public void onClick(View view) {
        // Either button reports record to the listener if one is set, then closes the popup; with
        // no listener set the popup still closes.
        switch (view.getId()) {
            case R.id.cancle:
                if (mClickListener!=null){
                    mClickListener.onCancle(record);
                }
                dismiss();
                break;
            case R.id.sure:
                if (mClickListener!=null){
                    mClickListener.onSure(record);
                }
                dismiss();
                break;
            default:
                break;
        }

    }

    public void show() {
        // The cast throws ClassCastException if the popup was built with a Context that is not a
        // BaseActivity.
        mPopupWindow.showAtLocation(((BaseActivity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // These flags are changed after showAtLocation, and update() is what applies them to the
        // window that is already showing.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.update();
    }

    /**
     * ****************回调接口***********************
     **/
    public interface OnIgnoreSurePopItemClickListener {
        void onSure(boolean record);

        void onCancle(boolean record);
    }

    /**
     * Unchecking may already reset record through the checkbox listener, but that only happens if
     * the state actually changes; setting the flag directly covers the case where it was already
     * unchecked.
     */
    public void reset(){
        rb_record.setChecked(false);
        record = false;
    }

    public void setOnIgnoreSurePopItemClickListener(OnIgnoreSurePopItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setCheckboxIsVisibility(boolean isVisiblity){
        // Passing true removes the checkbox (GONE), and passing false shows it.
        rb_record.setVisibility(isVisiblity?View.GONE:View.VISIBLE);
    }

}
