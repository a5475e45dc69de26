/*
 * Extends EditText with a left icon and a right clear icon taken from its compound drawables, both
 * sized as a square fraction of the height measured at construction. The right icon shows only
 * while the field is enabled, focused and non-empty, kept in step by a focus listener and a text
 * watcher; lifting a finger over it clears the text. Focus changes are also passed on to an
 * optional OnHasFocusListener.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanmeto.anyshare.R;

public class Five_ClipEditText extends EditText {
    /**
     * Percent defaults for the icon sizes; the XML attributes at styleable indexes 0 and 1
     * override them and are divided by 100 into the ratios below.
     */
    private static final int DEFAULT_LEFT_PERCENT = 65;
    private static final int DEFAULT_RIGHT_PERCENT = 50;
    private Drawable rightDrawable;
    private Drawable leftDrawable;
    private int measuredHeight;
    private float leftRatio = (float) DEFAULT_LEFT_PERCENT / 100;
    private float rightRatio = (float) DEFAULT_RIGHT_PERCENT / 100;
    public OnHasFocusListener focusListener;

    public Five_ClipEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Five_ClipEditText);
        leftRatio = (float) typedArray.getInteger(0, DEFAULT_LEFT_PERCENT) / 100;
        rightRatio = (float) typedArray.getInteger(1, DEFAULT_RIGHT_PERCENT) / 100;
        initDrawables();
        typedArray.recycle();
    }

    public Five_ClipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Five_ClipEditText);
        leftRatio = (float) typedArray.getInteger(0, DEFAULT_LEFT_PERCENT) / 100;
        rightRatio = (float) typedArray.getInteger(1, DEFAULT_RIGHT_PERCENT) / 100;
        initDrawables();
        typedArray.recycle();
    }

    public Five_ClipEditText(Context context) {
        super(context);
        initDrawables();
    }

    /**
     * Runs after the super constructor has read the XML drawables. Each icon side is (measured
     * height minus total top padding) times its ratio: height 100 and top padding 20 give a left
     * icon of 52 by 52 (80 × 0.65). Bounds must be set because setCompoundDrawables draws with the
     * bounds a drawable already has. The references kept here are what the visibility setters
     * restore later.
     */
    private void initDrawables() {
        measureView(this);
        measuredHeight = getMeasuredHeight();
        leftDrawable = getCompoundDrawables()[0];
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, (int) ((measuredHeight - getTotalPaddingTop()) * leftRatio), (int) ((measuredHeight - getTotalPaddingTop()) * leftRatio));
        }
        rightDrawable = getCompoundDrawables()[2];
        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, (int) ((measuredHeight - getTotalPaddingTop()) * rightRatio), (int) ((measuredHeight - getTotalPaddingTop()) * rightRatio));
        }
        setLeftDrawableVisiable(true);
        setRightDrawableVisiable(false);
        this.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isEnabled()) {
                    // A disabled field never shows the clear icon, even when focused with text.
                    setRightDrawableVisiable(hasFocus && !TextUtils.isEmpty(getText()));
                } else
                    setRightDrawableVisiable(false);
                if (focusListener != null) {
                    focusListener.onFocusChanged(v, hasFocus);
                }
            }
        });
        this.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Text set while unfocused does not reveal the icon; it needs focus as well.
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s))
                    setRightDrawableVisiable(isFocused());
                else
                    setRightDrawableVisiable(false);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The clear zone is the strip between the total right padding, which includes the right
        // drawable, and the plain right padding, so only a lift over that drawable clears the
        // text, and only while it is shown.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                if (event.getX() > getWidth() - getTotalPaddingRight()
                        && event.getX() < getWidth() - getPaddingRight()) {
                    setText("");
                }
            }
            // After every lift the field takes focus, which runs the focus listener and may reveal
            // the clear icon.
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Keeps the other three compound drawables and swaps only the left one between the stored icon
     * and null.
     */
    public void setLeftDrawableVisiable(boolean visible) {
        setCompoundDrawables(visible ? leftDrawable : null, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
    }

    public void setRightDrawableVisiable(boolean visible) {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], visible ? rightDrawable : null, getCompoundDrawables()[3]);
    }

    public void setOnHasFocusListener(OnHasFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Measures the view so that its height is known before layout.
     *
     * @param view
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A MATCH_PARENT width against an empty unspecified spec gives an unconstrained width; a
        // positive layout height is measured exactly, anything else is measured unconstrained.
        int width = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int height = layoutParams.height;
        int heightSpec;
        if (height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, heightSpec);
    }

    public interface OnHasFocusListener {
        void onFocusChanged(View view, boolean hasFocus);
    }
}
