/*
 * Shows a rounded text badge inside a target layout. The constructor adds it to the target and
 * hides it. The setters only store position, margins and color. show() applies the stored position
 * and margins to the layout params the parent assigned, then makes the badge visible, so settings
 * take effect on the next show(). Position 2 centers the badge vertically on the right, and any
 * other value pins it to the top right.
 */
package com.lanmeto.libcommon.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：挂在目标布局上的小圆角数字，show()显示，hide()隐藏。
 * 位置 1 右上角，2 右侧居中。
 */
public class BadgeView extends TextView {

    private final GradientDrawable background = new GradientDrawable();
    private int position = 1;
    private int marginHorizontal;
    private int marginVertical;

    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        // 4 dp of horizontal padding converted to pixels, for example 8 px at density 2; there is
        // no vertical padding.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        // The large fixed radius rounds both ends of a short badge into a pill shape.
        background.setCornerRadius(100);
        setBackground(background);
        setVisibility(GONE);
        // A target that is not a ViewGroup gets no badge attached, so show() finds no parent
        // layout params to adjust and only changes visibility.
        if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(this);
        }
    }

    public void setBadgePosition(int position) {
        this.position = position;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        marginHorizontal = horizontal;
        marginVertical = vertical;
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void show() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only the top and right margins are set, marginVertical from the top and marginHorizontal
        // from the right, for any parent whose params support margins.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, marginVertical, marginHorizontal, 0);
        }
        if (params instanceof android.widget.RelativeLayout.LayoutParams) {
            android.widget.RelativeLayout.LayoutParams relative = (android.widget.RelativeLayout.LayoutParams) params;
            relative.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
            relative.addRule(position == 2 ? android.widget.RelativeLayout.CENTER_VERTICAL : android.widget.RelativeLayout.ALIGN_PARENT_TOP);
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT | (position == 2 ? Gravity.CENTER_VERTICAL : Gravity.TOP);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
