/*
 * Inflates a row of operation buttons into this layout and reports taps to one listener. The four
 * fixed operations sit in an array whose index is the number passed to listener.onClick. The
 * enable setters reach the buttons by those same indices, while the more button has its own
 * callback. A disabled button is also drawn gray instead of blue.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.ValuesUtil;

/**
 * Bar shown in place of the bottom tabs while files are selected: download, delete, move, copy
 * (positions 0 to 3) and "more".
 */
public class Five_OperationNavigation extends LinearLayout implements View.OnClickListener {
    private TextView[] buttons;
    private TextView moreButton;
    private OnOperationNavigationClickListener listener;

    public Five_OperationNavigation(Context context) {
        super(context);
        initView();
    }

    public Five_OperationNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.zfive_layout_operation_navigation, this);
        // Array order fixes the indices (0 download, 1 delete, 2 move, 3 copy), and both the
        // setters below and the listener's onClick depend on it.
        buttons = new TextView[]{
                (TextView) view.findViewById(R.id.tv_operation_download),
                (TextView) view.findViewById(R.id.tv_operation_delete),
                (TextView) view.findViewById(R.id.tv_operation_move),
                (TextView) view.findViewById(R.id.tv_operation_copy)};
        moreButton = (TextView) view.findViewById(R.id.tv_operation_more);
        for (TextView button : buttons) {
            button.setOnClickListener(this);
        }
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are ignored.
        if (listener == null) {
            return;
        }
        if (v == moreButton) {
            listener.onFileMultiOperateClick();
            return;
        }
        // The index sent is the button's array position; for example, tapping move sends 2.
        for (int i = 0; i < buttons.length; i++) {
            if (v == buttons[i]) {
                listener.onClick(i);
            }
        }
    }

    private void setEnable(TextView button, boolean enable) {
        button.setEnabled(enable);
        // The color follows the enabled state, so a disabled operation also looks inactive.
        button.setTextColor(enable ? ValuesUtil.getColor(R.color.blue_0283F0) : ValuesUtil.getColor(R.color.gray_999999));
    }

    public void setDownloadEnable(boolean enable) {
        setEnable(buttons[0], enable);
    }

    public void setDeleteEnable(boolean enable) {
        setEnable(buttons[1], enable);
    }

    public void setMoveEnable(boolean enable) {
        setEnable(buttons[2], enable);
    }

    public void setCopyEnable(boolean enable) {
        setEnable(buttons[3], enable);
    }

    public void setMoreOperateEnable(boolean enable) {
        setEnable(moreButton, enable);
    }

    public void setOperationNavigationClickListener(OnOperationNavigationClickListener listener) {
        // Passing null turns every tap into a no-op.
        this.listener = listener;
    }

    public interface OnOperationNavigationClickListener {
        void onFileMultiOperateClick();

        void onClick(int index);
    }
}
