/*
 * Spaces the cells of a grid RecyclerView and paints the gaps in one color. getItemOffsets splits
 * each column gap among the cells of a row so every gap has the same width, and gives every row
 * but the first a top offset. onDraw then fills the band above each child, plus its left and right
 * offsets, using the widths the layout manager recorded from those offsets.
 */
package com.lanmeto.libcommon.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的间隔：列之间 horizontalSpace，行之间 verticalSpace，间隔以 color 填充
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;
    private final Paint paint = new Paint();

    public GridDividerItemDecoration(Context context, int horizontalSpace, int verticalSpace, int color) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Requires a GridLayoutManager; any other manager makes this cast throw.
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With spanCount 3 and horizontalSpace 30, columns 0, 1 and 2 get left 0, 10, 20 and right
        // 20, 10, 0. Each inner gap is then 30 and the outer edges get none, though integer
        // division can shift a pixel.
        outRect.left = column * horizontalSpace / spanCount;
        outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
        // Positions below spanCount are the first row, which gets no top gap.
        outRect.top = position < spanCount ? 0 : verticalSpace;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft() - horizontalSpace, child.getTop() - verticalSpace, child.getRight() + horizontalSpace, child.getTop(), paint);
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            c.drawRect(child.getLeft() - layoutManager.getLeftDecorationWidth(child), child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + layoutManager.getRightDecorationWidth(child), child.getBottom(), paint);
        }
    }
}
