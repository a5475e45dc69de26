/*
 * Refreshes one visible row without notifying the whole adapter. bindVisibleItem turns a data
 * position into a child index of the ListView or GridView. If that row is on screen, it passes the
 * row view's tag to the subclass's bindItem; off-screen positions are ignored.
 */
package com.lanmeto.libcommon.base;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

/**
 * 根据数据源下标匹配当前可见的视图并装载数据
 */

public abstract class PositionAwareAdapter extends BaseAdapter {

    /**
     * 根据数据源下标,解析对应绑定的视图并装载数据
     *
     * @param obj      视图上绑定的 tag
     * @param position 数据源下标
     */
    public abstract void bindItem(Object obj, int position);

    public void bindItemView(View view, int position) {
        // Rows without a tag are skipped, so bindItem never receives a null tag.
        if (null == view || null == view.getTag())
            return;
        Object obj = view.getTag();
        bindItem(obj, position);
    }

    /**
     * 绑定当前可见视图迭代控件,系统回调更新视图数据
     *
     * @param position 数据源下标
     * @param abs      ListView/GridView对持有
     */
    public void bindVisibleItem(int position, AbsListView abs) {
        int firstPosition, lastPosition;
        // 当前是否ListView类型
        if (abs instanceof ListView) {
            ListView v = (ListView) abs;
            // Header views take list positions, so subtracting them gives data positions. Example:
            // with 2 headers and first visible position 5, firstPosition is 3, so data position 4
            // is child 1.
            firstPosition = v.getFirstVisiblePosition() - v.getHeaderViewsCount();
            lastPosition = v.getLastVisiblePosition() - v.getHeaderViewsCount();
            // 判断资源是否属于可见区域
            if (position < firstPosition || position > lastPosition) {
                // 不可见,不处理
            } else {
                final int childIndex = position - firstPosition;
                // 通知ListView更新视图
                bindItemView(v.getChildAt(childIndex), position);
            }
        } else {
            // Any non-ListView is cast to GridView, so callers pass only ListView or GridView;
            // grids have no header offset.
            GridView v = (GridView) abs;
            firstPosition = v.getFirstVisiblePosition();
            lastPosition = v.getLastVisiblePosition();
            if (position < firstPosition || position > lastPosition) {
                // 装载资源不可见,直接返回
            } else {
                // 更新GridView
                final int childIndex = position - firstPosition;
                bindItemView(v.getChildAt(childIndex), position);
            }
        }
    }
}
