/*
 * Shows a full-screen popup for a name conflict that offers keep, replace or ignore, plus a
 * checkbox to remember the choice. The rememberChoice field follows the checkbox, and each button
 * passes its current value to the OnSameNameActionListener and then closes the popup. Callers set
 * the texts and the listener, then call show; resetRecordChoice clears the remembered choice
 * between uses.
 */
package com.lanmeto.anyshare.file.ui.move;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.main.ui.MainActivity;

public class SameNameMenu implements View.OnClickListener {

    /**
     * 监听回调类
     */
    public interface OnSameNameActionListener {
        void onReplace(boolean rememberChoice);

        void onKeep(boolean rememberChoice);

        void onIgnore(boolean rememberChoice);
    }

    private Context context;

    /**
     * Mirrors recordCheckBox and is read only when a button is clicked.
     */
    private boolean rememberChoice = false;
    private OnSameNameActionListener listener;
    private PopupWindow popupWindow;


    private RelativeLayout rootLayout;
    private TextView titleView1;
    private TextView titleView2;
    private TextView keepButton;
    private TextView replaceButton;
    private TextView ignoreButton;
    private CheckBox recordCheckBox;

    public SameNameMenu(Context ctx) {
        context = ctx;
        View contentView = View.inflate(context, R.layout.same_name_pop, null);
        // MATCH_PARENT in both directions lets the popup cover the whole window, and the
        // transparent background lets the content below show through.
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 创建一个窗口消失的监听器
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // The views must be bound before bindListeners, which attaches listeners to them.
        bindViews(contentView);
        bindListeners();
    }

    private void bindViews(View v) {

        rootLayout = (RelativeLayout) v.findViewById(R.id.same_name_pop_ll);

        titleView1 = (TextView) v.findViewById(R.id.tv_title1);
        titleView2 = (TextView) v.findViewById(R.id.tv_title2);
        keepButton = (TextView) v.findViewById(R.id.keep);
        replaceButton = (TextView) v.findViewById(R.id.replace);
        ignoreButton = (TextView) v.findViewById(R.id.ignore);

        recordCheckBox = (CheckBox)v.findViewById(R.id.rb_record);
    }

    private void bindListeners() {
        rememberChoice = false;
        keepButton.setOnClickListener(this);
        replaceButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);

        recordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rememberChoice = true;
                }else{
                    rememberChoice = false;
                }
            }
        });
    }

    public void setTitle1Text(String title1) {
        titleView1.setText(title1);
    }

    public void setTitle2Text(String title2) {
        titleView2.setText(title2);
    }

    public void setReplaceText(String replace) {
        replaceButton.setText(replace);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 在按钮点击时接受onclick事件
     *
     * @param listener
     */
    public void setOnActionListener(OnSameNameActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        PopupWindow window = popupWindow;
        // The context must be a MainActivity, because its decor view is the anchor used to centre
        // the popup.
        View mRootView = ((MainActivity) context).getWindow().getDecorView();
        window.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
        // These flags are changed after the popup is already showing, so update() is called to
        // apply them to the visible window.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
    }

    @Override
    public void onClick(View v) {
        // A listener is optional: without one, any of the three buttons still closes the popup.
        switch (v.getId()) {

            case R.id.keep:
                if (null != listener) {
                    listener.onKeep(rememberChoice);
                }
                dismiss();
                break;
            case R.id.replace:
                if (null != listener) {
                    listener.onReplace(rememberChoice);
                }
                dismiss();
                break;
            case R.id.ignore:
                if (null != listener) {
                    listener.onIgnore(rememberChoice);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * setChecked(false) may fire the checkbox listener, which also clears rememberChoice; the
     * field is cleared here as well for the case where the box was already unchecked and no event
     * fires.
     */
    public void resetRecordChoice(){
        recordCheckBox.setChecked(false);
        rememberChoice = false;
    }

}
