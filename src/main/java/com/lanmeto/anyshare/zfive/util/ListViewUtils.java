/*
 * Sets a ListView's height to the sum of its rows and dividers, so it can show every row without
 * scrolling; an empty adapter gives a height of 0.
 */
package com.lanmeto.anyshare.zfive.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * ListView 工具类
 */

public class ListViewUtils {

    public static void setListViewHeightToContent(ListView listView) {
        BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }

        final int size = adapter.getCount();
        int t = 0;
        for (int i = 0; i < size; i++) {
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes unspecified specs, so each row takes its natural size; three
            // 50px rows with a 2px divider give 150 + 4 = 154.
            listItem.measure(0, 0);
            t += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        int h = listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        layoutParams.height = t + h;
        listView.setLayoutParams(layoutParams);
    }
}
