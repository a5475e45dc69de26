/*
 * A TextView that swaps its top compound drawable and its text colour while it is pressed, and
 * restores both on release or cancel. The normal drawable and colour are captured from the view's
 * state at construction. The pressed drawable and colour come from the DrawableTextView styled
 * attributes or from setPressedDrawable.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.ValuesUtil;

/**
 * @Title: DrawableTextView
 * @Description: drawable在上面的textView，点击按下时drawable变化
 */
public class DrawableTextView extends TextView{

    /**
     * Taken from slot 1 of getCompoundDrawables, whose order is left, top, right, bottom, or
     * replaced through setDrawableOntop.
     */
    private Drawable drawableOntop;
    private int pressedDrawable;
    private int pressedColor;
    /**
     * Captured once at construction, so a later setTextColor call is undone by the next release.
     */
    private int normalColor;
    private DrawableTextView tv;

    /**
     * Every constructor delegates to the three-argument one with a defStyleAttr of 0.
     */
    public DrawableTextView(Context context) {
        this(context,null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
         
        // An alias for this, used inside the touch listener.
        tv = this;
        drawableOntop = getCompoundDrawables()[1];
        normalColor = getCurrentTextColor();
        TypedArray mTypedArray =context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        // Attribute indices follow the order in the DrawableTextView styleable: 1 is the pressed
        // drawable (default -1: no drawable is swapped in on press), 0 is the pressed colour
        // resource.
        pressedDrawable = mTypedArray.getResourceId(1, -1);
        pressedColor = mTypedArray.getResourceId(0, R.color.btn_red_color);

        mTypedArray.recycle();
        init();
    }
 
    private void init(){

        // Returning false leaves the touch unconsumed, so normal press and click handling still
        // run.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable drawable = pressedDrawable == -1 ? null : ValuesUtil.getDrawableId(pressedDrawable);
                    if (drawable != null) {
                        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        // Only the top slot is set, so any left, right or bottom drawable is
                        // cleared on press. The release branch clears them the same way.
                        tv.setCompoundDrawables(null,drawable,null,null);
                    }
                    tv.setTextColor(ValuesUtil.getColor(pressedColor));

                } else if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL){
                    // Without a top drawable, from XML or setDrawableOntop, none is restored.
                    if (drawableOntop != null) {
                        drawableOntop.setBounds(0,0,drawableOntop.getMinimumWidth(),drawableOntop.getMinimumHeight());
                    }
                    tv.setCompoundDrawables(null,drawableOntop,null,null);
                    tv.setTextColor(normalColor);
                }
                return false;
            }
    });

    }

    public void setDrawableOntop(Drawable drawable) {
        this.drawableOntop = drawable;
    }

    /**
     * Takes a drawable resource id; passing -1 turns off the drawable swap on press.
     */
    public void setPressedDrawable(int drawableId) {
        this.pressedDrawable = drawableId;
    }

}
