package com.lanmeto.anyshare.zfive.customview.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid laid out at the full height of its cells, for use inside a list that does the scrolling.
 */
public class Five_NoScrollGridView extends GridView {

    public Five_NoScrollGridView(Context context) {
        super(context);
    }

    public Five_NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
