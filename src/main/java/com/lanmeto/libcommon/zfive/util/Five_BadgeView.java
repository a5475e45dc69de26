/*
 * Wraps its target at construction and is then configured through setters whose values only take
 * effect when show() runs. show() turns the stored corner into FrameLayout gravity, applies the
 * stored margins and makes the badge visible. hide() only hides it, and the wrapper stays in
 * place.
 */
package com.lanmeto.libcommon.zfive.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small round count shown on a corner of another view. The target is wrapped in a FrameLayout
 * that takes its place in the parent, and the badge is laid over it, hidden until show().
 */
public class Five_BadgeView extends TextView {
    /** Badge corners: 1 top right, 2 bottom left, 3 bottom right, any other value top left. */
    private int badgePosition = 1;
    private int marginH;
    private int marginV;
    private final GradientDrawable background = new GradientDrawable();

    public Five_BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        background.setShape(GradientDrawable.OVAL);
        setBackgroundDrawable(background);
        setVisibility(View.GONE);
        // The target must already be attached to a parent ViewGroup; without a parent this line
        // fails.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // The target leaves its parent before joining the wrapper, because a view can have only
        // one parent. Its old index and layout params let the wrapper take its exact slot.
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, the badge is drawn above the target.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        marginH = horizontal;
        marginV = vertical;
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void show() {
        // This cast holds because the constructor added the badge with FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        switch (badgePosition) {
            case 1:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 2:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 3:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                break;
        }
        // The horizontal margin goes on both sides and the vertical one on top and bottom.
        // setBadgeMargin(4, 2) therefore keeps the badge 4 px from the side and 2 px from the edge
        // it is pinned to. setLayoutParams makes the change take effect.
        params.setMargins(marginH, marginV, marginH, marginV);
        setLayoutParams(params);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
