/*
 * Places children left to right and starts a new row when the next child, margins included, would
 * pass the width inside the padding; it can optionally stop after maxLines rows. onMeasure
 * rebuilds the row lists mAllViews and mLineHeight on each pass, and onLayout positions children
 * from them, so layout relies on the preceding measure. The layout-params overrides make each
 * child carry MarginLayoutParams, which both passes cast to.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanmeto.anyshare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:
 * 流布局
 */
public class FlowLayout extends ViewGroup {

    // 默认最大行数
    private static final int MAXLINES = 2;
    // 最大行数[limitline=true 生效]
    private int maxLines;
    // 是否限制流布局的最大行数
    private boolean limitLine;

    // 作用：按行记录所有的子view
    private List<List<View>> mAllViews = new ArrayList<>();
    // 作用：记录每行最大高度
    private List<Integer> mLineHeight = new ArrayList<>();
    // 作用：记录每行所有子view
    private List<View> mLineViews = new ArrayList<>();

    // 尺寸变化时回调当前子view个数
    private OnSizeChangedListener sizeChangedListener;

    /**
     * Receives getChildCount(), which includes gone children and any children left out by the line
     * limit.
     */
    public interface OnSizeChangedListener {
        void onCurrentNum(int size);
    }

    // 子view使用带margin的布局参数
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * 按onMeasure记录的行，逐行摆放子view
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int curLeft = getPaddingLeft();
        int curTop = getPaddingTop();

        // Rows come from the last onMeasure; children it left out past the line limit are not
        // positioned here.
        int lineCount = mAllViews.size();

        for (int i = 0; i < lineCount; i++) {
            List<View> lineViews = mAllViews.get(i);
            int lineHeight = mLineHeight.get(i);

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);

                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int cl = curLeft + lp.leftMargin;
                int ct = curTop + lp.topMargin;
                int cr = cl + child.getMeasuredWidth();
                int cb = ct + child.getMeasuredHeight();
                child.layout(cl, ct, cr, cb);

                // 当前宽度累计
                curLeft += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            // Each row restarts at the left padding and moves down by the height of its tallest
            // child, margins included.
            curLeft = getPaddingLeft();
            // 当前高度累计
            curTop += lineHeight;
        }
    }

    /**
     * 1-测量子view
     * 2-保存子view
     * 3-换行
     * 4-父view确认
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int retWidth = 0;
        int retHeight = 0;
        // 记录行宽，行高
        int lineWidth = 0;
        int lineHeight = 0;

        int childCount = getChildCount();

        // Cleared on each pass because measure can run several times before a layout.
        mAllViews.clear();
        mLineHeight.clear();
        mLineViews.clear();

        int lineCount = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // 测量子view
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // 获取子view所占宽度
            int childWith = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // 获取子view所占高度
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // 换行， > 当前行可用宽度
            if (lineWidth + childWith > sizeWidth - getPaddingLeft() - getPaddingRight()) {

                // lineCount is the number of rows started; at maxLines the loop stops and later
                // children are left out, while the row in progress is still stored after the loop.
                if (limitLine) {
                    if (lineCount == maxLines) {
                        break;
                    }
                }
                // 收集view，开启新的行
                mAllViews.add(mLineViews);
                mLineHeight.add(lineHeight);
                mLineViews = new ArrayList<>();

                // 换行，当前行宽度清零
                retWidth = Math.max(retWidth, lineWidth);
                lineWidth = childWith;

                // 累计高度
                retHeight += lineHeight;
                // 下一行高度重新赋值
                lineHeight = childHeight;

                lineCount += 1;
            } else {
                lineWidth += childWith;
                lineHeight = Math.max(lineHeight, childHeight);
                // The first child that fits starts row one; a first child already wider than the
                // space takes the wrap branch instead, which stores an empty row of height 0
                // before it.
                if (lineCount == 0) {
                    lineCount += 1;
                }
            }

            mLineViews.add(child);
        }

        // Stores the last row, which the loop never closes.
        mAllViews.add(mLineViews);
        mLineHeight.add(lineHeight);

        retWidth = Math.max(lineWidth, retWidth);
        // EXACTLY uses the spec size as is; otherwise the content size plus padding is reported,
        // without clamping to an AT_MOST limit.
        retHeight += lineHeight;

        // 对父view最终的宽高进行确定
        setMeasuredDimension(
                modeWidth == MeasureSpec.EXACTLY ? sizeWidth : retWidth + getPaddingLeft() + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : retHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes addView convert them through generateLayoutParams, which
        // keeps the MarginLayoutParams casts valid.
        return p instanceof MarginLayoutParams;
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // Read by index into R.styleable.FlowLayout; maxLines defaults to MAXLINES, and the limit
        // is off unless set.
        maxLines = a.getInteger(3, MAXLINES);
        limitLine = a.getBoolean(1, false);
        a.recycle();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null)
            sizeChangedListener.onCurrentNum(getChildCount());
    }

    public void setLimitLine(boolean limitLine) {
        // Only stores the value; it applies at the next measure, which this does not request.
        this.limitLine = limitLine;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }
}
