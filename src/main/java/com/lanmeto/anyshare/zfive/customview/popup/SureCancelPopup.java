/*
 * Shows a full-screen popup with a title, a message, cancel and sure buttons and a remember
 * checkbox, and passes the tapped button to a SureCancelListener along with the checkbox state.
 * The checkbox change listener keeps recordChecked in step with the box. onClick reads that value,
 * calls the listener, then dismisses the popup. setTexts and setListener take effect on the next
 * show, and show needs a Five_MainActivity context.
 */
package com.lanmeto.anyshare.zfive.customview.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;

public class SureCancelPopup implements View.OnClickListener {
    private Context context;
    private PopupWindow popupWindow;
    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView sureView;
    private CheckBox recordCheckBox;
    private SureCancelListener listener;
    /**
     * Mirror of the checkbox, kept by the change listener. onClick passes on this value and does
     * not read the box itself.
     */
    private boolean recordChecked = false;

    public SureCancelPopup(Context context) {
        this.context = context;
        // 初始化PopupWindow
        View view = View.inflate(context, R.layout.zfive_ignore_sure_cancle_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The window covers the whole screen with a transparent background, so everything visible
        // comes from the inflated layout.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        bindViews(view);
        // bindViews must run first, because initListeners uses the views it binds.
        initListeners();
    }

    private void initListeners() {
        recordChecked = false;
        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        recordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    recordChecked = true;
                } else {
                    recordChecked = false;
                }
            }
        });
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show() {
        //UI呈现
        Five_MainActivity activity = (Five_MainActivity) context;
        View v = activity.getWindow().getDecorView();
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // These flags are changed after showAtLocation, and update() applies them to the window
        // already on screen.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancle:
                if (listener != null) {
                    // The listener runs before dismiss, so the popup is still showing while the
                    // callback runs.
                    listener.onCancle(recordChecked);
                }
                dismiss();
                break;
            case R.id.sure:
                if (listener != null) {
                    listener.onSure(recordChecked);
                }
                dismiss();
                break;
        }
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title_top);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        cancelView = (TextView) view.findViewById(R.id.cancle);
        sureView = (TextView) view.findViewById(R.id.sure);
        recordCheckBox = (CheckBox) view.findViewById(R.id.rb_record);

    }

    public void setTexts(String message, String title) {
        messageView.setText(message);
        titleView.setText(title);
    }

    public void resetRecordChecked() {
        // When the box was ticked, setChecked(false) already clears recordChecked through the
        // change listener. The direct assignment also covers a box that was already unticked.
        recordCheckBox.setChecked(false);
        recordChecked = false;
    }

    public void setRecordHidden(boolean hidden) {
        // GONE takes the checkbox out of the layout but keeps its checked state, so a tick made
        // before hiding is still reported.
        recordCheckBox.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setListener(SureCancelListener listener) {
        this.listener = listener;
    }

    public interface SureCancelListener {
        void onCancle(boolean recordChecked);

        void onSure(boolean recordChecked);
    }
}
