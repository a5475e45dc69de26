/*
 * Shows a full-screen popup asking how to handle a file with the same name, offering keep, replace
 * and ignore buttons and a "record" checkbox. The constructor inflates the layout, binds the views
 * and wires the listeners. Callers then set the texts and a SameNameListener, and call show. The
 * checkbox state is copied into recordChecked. A click on any of the three buttons passes that
 * flag to the matching listener method and then dismisses the popup.
 */
package com.lanmeto.anyshare.file.ui.samename;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;

public class SameNamePopup implements View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;

    private RelativeLayout layout;

    private TextView title1,title2;
    private TextView keepButton;
    private TextView replaceButton;
    private TextView ignoreButton;
    private CheckBox recordCheckBox;

    /**
     * Copy of the checkbox state that onClick reads when it reports the choice; initListeners and
     * uncheckRecord reset it to false.
     */
    private boolean recordChecked = false;

    private SameNameListener listener;

    /**
     * 对话框 监听器
     */
    public interface SameNameListener{
        /**
         * Each callback receives whether the record checkbox was ticked at the moment the button
         * was clicked.
         */
        void onKeep(boolean recordChecked);
        void onReplace(boolean recordChecked);
        void onIgnore(boolean recordChecked);
    }

    public SameNamePopup(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.same_name_pop, null);

        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent background with MATCH_PARENT size lets the inflated layout cover the whole
        // window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Views must be bound before initListeners, which attaches listeners to these fields.
        bindViews(view);
        initListeners();
    }

    /**
     * 初始化各种监听器
     */
    private void initListeners() {
        recordChecked = false;

        keepButton.setOnClickListener(this);
        replaceButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);

        recordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    recordChecked = true;
                }else {
                    recordChecked = false;
                }
            }
        });
    }

    /**
     * 设置第一行标题
     * @param title1Text
     */
    public void setTitle(String title1Text){
        title1.setText(title1Text);
    }

    /**
     * 设置第二行内容标题
     * @param title2Text
     */
    public void setMessage(String title2Text){
        title2.setText(title2Text);
    }

    /**
     * 展示对话框
     */
    public void show() {
        // The context passed to the constructor must be a BaseActivity, because its decor view
        // anchors the popup at the screen centre; any other Context fails this cast.
        popupWindow.showAtLocation(((BaseActivity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // These flags change after the popup is already on screen, so update() is needed for them
        // to take effect.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener set, a click still dismisses the popup but reports nothing.
        if (id == R.id.keep) {
            if (listener!=null){
                listener.onKeep(recordChecked);
            }
            dismiss();
        } else if (id == R.id.replace) {
            if (listener!=null){
                listener.onReplace(recordChecked);
            }
            dismiss();
        } else if (id == R.id.ignore) {
            if (listener!=null){
                listener.onIgnore(recordChecked);
            }
            dismiss();
        }
    }

    /**
     * 绑定控件
     * @param popView
     */
    private void bindViews(View popView) {
        layout =  popView.findViewById(R.id.same_name_pop_ll);
        title1 = popView.findViewById(R.id.tv_title1);
        title2 = popView.findViewById(R.id.tv_title2);
        keepButton = popView.findViewById(R.id.keep);
        replaceButton = popView.findViewById(R.id.replace);
        ignoreButton = popView.findViewById(R.id.ignore);

        recordCheckBox = popView.findViewById(R.id.rb_record);
    }

    /**
     * 对话框是否正在显示
     * @return boolean
     */
    public boolean isShowing(){
        // The null check lets this be called at any time; the window itself is created in the
        // constructor.
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 取消记录
     */
    public void uncheckRecord(){
        // setChecked fires the change listener only when the state actually changes, so the direct
        // assignment makes the flag false in either case.
        recordCheckBox.setChecked(false);
        recordChecked = false;
    }

    /**
     * 设置覆盖按钮显示文字
     * @param text
     */
    public void setReplaceText(String text){
        replaceButton.setText(text);
    }

    /**
     * 隐藏对话框
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 设置监听器
     * @param listener
     */
    public void setListener(SameNameListener listener) {
        this.listener = listener;
    }
}
