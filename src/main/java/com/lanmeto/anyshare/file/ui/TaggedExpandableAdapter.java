/*
 * Base for expandable adapters whose rows keep a view holder in their tag, so that one visible row
 * can be rebound through bindViewHolder without refreshing the whole list.
 */
package com.lanmeto.anyshare.file.ui;

import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;

public abstract class TaggedExpandableAdapter extends BaseExpandableListAdapter {
	public abstract void bindViewHolder(Object holder, int position);

	public void bindVisibleItem(int position, ListView listView) {
		int firstVisible = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		int lastVisible = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
		if (position < firstVisible || position > lastVisible) {
			return;
		}

		// The child index is the position minus the first visible position, both header-adjusted;
		// e.g. 2 headers, first visible 5 and position 7 give child 4.
		View view = listView.getChildAt(position - firstVisible);
		bindTaggedView(view, position);
	}

	public void bindTaggedView(View view, int position) {
		if (view == null || view.getTag() == null) {
			return;
		}

		Object holder = view.getTag();
		bindViewHolder(holder, position);
	}
}
