/*
 * Shows a full-screen popup that asks how to resolve a name conflict, offering keep, replace or
 * ignore. Each button reports its choice to the Listener together with the state of the record
 * checkbox, then dismisses the popup. That state is mirrored into a field by a change listener,
 * and resetCheck clears both the box and the field. show anchors the popup to the decor view of
 * the activity, so the context must be a Five_MainActivity.
 */
package com.lanmeto.anyshare.zfive.file.ui.samename;

import android.content.Context;
import android.graphics.Color;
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
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;

public class SameNamePopup implements View.OnClickListener {
    private Context context;
    private PopupWindow popup;

    private RelativeLayout container;
    private TextView title1;
    private TextView title2;
    private TextView keepView;
    private TextView replaceView;
    private TextView ignoreView;
    private CheckBox recordCheck;
    private Listener listener;

    /**
     * Mirrors the record checkbox; its value is passed to every Listener callback.
     */
    private boolean checked = false;

    public SameNamePopup(Context context) {
        this.context = context;
        View view = View.inflate(this.context, R.layout.zfive_same_name_pop, null);
        // MATCH_PARENT in both dimensions makes the popup cover the whole window.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        initViews(view);
        bindEvents();
    }

    private void bindEvents() {
        checked = false;
        keepView.setOnClickListener(this);
        replaceView.setOnClickListener(this);
        ignoreView.setOnClickListener(this);

        recordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checked = true;
                } else {
                    checked = false;
                }
            }
        });
    }

    public void setTitle(String content) {
        title1.setText(content);
    }

    public void setMessage(String content) {
        title2.setText(content);
    }

    public void show() {
        // The cast throws ClassCastException if the popup was built with any context other than
        // Five_MainActivity.
        popup.showAtLocation(((Five_MainActivity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // These flags are changed after showing, and update() then applies them to the open
        // window, so outside taps do not dismiss it and a button must be chosen.
        popup.setFocusable(false);
        popup.setOutsideTouchable(false);
        popup.update();
    }

    @Override
    public void onClick(View v) {
        // The listener is called before the dismiss; with no listener set, a button still
        // dismisses the popup.
        switch (v.getId()) {
            case R.id.keep:
                if (listener != null)
                    listener.onKeep(checked);
                dismiss();
                break;

            case R.id.replace:
                if (listener != null)
                    listener.onReplace(checked);
                dismiss();
                break;

            case R.id.ignore:
                if (listener != null)
                    listener.onIgnore(checked);
                dismiss();
                break;

            default:
                break;
        }
    }

    private void initViews(View view) {
        container = (RelativeLayout) view.findViewById(R.id.same_name_pop_ll);
        title1 = (TextView) view.findViewById(R.id.tv_title1);
        title2 = (TextView) view.findViewById(R.id.tv_title2);
        keepView = (TextView) view.findViewById(R.id.keep);
        replaceView = (TextView) view.findViewById(R.id.replace);
        ignoreView = (TextView) view.findViewById(R.id.ignore);
        recordCheck = (CheckBox) view.findViewById(R.id.rb_record);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void resetCheck() {
        // Clears the box and the mirrored flag so the next conflict starts unticked.
        recordCheck.setChecked(false); checked = false;
    }

    public void setReplaceText(String text) {
        replaceView.setText(text);
    }

    /**
     * Each callback receives whether the record checkbox was ticked when the button was pressed.
     */
    public interface Listener {
        void onReplace(boolean isRepeatChoice);

        void onKeep(boolean isRepeatChoice);

        void onIgnore(boolean isRepeatChoice);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
