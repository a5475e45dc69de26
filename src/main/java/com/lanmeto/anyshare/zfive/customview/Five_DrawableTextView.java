/*
 * Gives a TextView a pressed look: on touch down it shows a pressed top drawable and text color,
 * and on up or cancel it restores the top drawable and text color captured at construction. The
 * touch listener returns false, so normal click handling still runs.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

public class Five_DrawableTextView extends TextView {
    private Drawable drawableOnTop;
    private int pressedDrawableId;
    private int pressedTextColorId;
    private int normalTextColor;
    private Five_DrawableTextView self = this;

    public Five_DrawableTextView(Context context) {
        this(context, null);
    }

    public Five_DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Five_DrawableTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        drawableOnTop = this.getCompoundDrawables()[1];
        normalTextColor = this.getCurrentTextColor();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Five_DrawableTextView);
        // Index 1 is the pressed drawable resource, with -1 meaning none; index 0 is the pressed
        // color, defaulting to btn_red_color.
        pressedDrawableId = typedArray.getResourceId(1, -1);
        pressedTextColorId = typedArray.getResourceId(0, R.color.btn_red_color);
        typedArray.recycle();
        setTouchEffect(context);
    }

    /**
     * Changes only what is restored on release; the drawable shown now is not replaced until the
     * next up or cancel.
     */
    public void setDrawableOntop(Drawable drawableOnTop) {
        this.drawableOnTop = drawableOnTop;
    }

    public void setPressedDrawable(int pressedDrawableId) {
        this.pressedDrawableId = pressedDrawableId;
    }

    private void setTouchEffect(final Context context) {
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // With no pressed drawable set, the current drawables stay and only the text
                    // color changes.
                    Drawable pressedDrawalbe = pressedDrawableId == -1 ? null
                            : ResourceUtil.getDrawable(pressedDrawableId, context);
                    if (pressedDrawalbe != null) {
                        pressedDrawalbe.setBounds(0, 0, pressedDrawalbe.getMinimumWidth(),
                                pressedDrawalbe.getMinimumHeight());
                        // Sets only the top slot, so any left, right or bottom compound drawable
                        // is dropped while pressed and also by the restore below.
                        self.setCompoundDrawables(null, pressedDrawalbe, null, null);
                    }
                    self.setTextColor(ResourceUtil.getColor(pressedTextColorId, context));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Bounds come from the minimum size because setCompoundDrawables draws with
                    // the drawable's current bounds; a drawable given to setDrawableOntop gets
                    // them on its first release.
                    if (drawableOnTop != null) {
                        drawableOnTop.setBounds(0, 0, drawableOnTop.getMinimumWidth(), drawableOnTop.getMinimumHeight());
                    }
                    self.setCompoundDrawables(null, drawableOnTop, null, null);
                    self.setTextColor(normalTextColor);
                }
                return false;
            }
        });
    }
}
