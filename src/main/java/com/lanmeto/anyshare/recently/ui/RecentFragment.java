/*
 * Shows recent history items from CommonHistoryStore either as a list or as a three-column grid,
 * with one of the two visible according to the saved display style. createView inflates the layout
 * and builds the grid layout manager and spacing decoration. initViews then creates the store and
 * the list click handling. onLazyLoad and onResume each reload the grouped items and either
 * rebuild both adapters or show the empty text. The spacing decoration recomputes group boundaries
 * from the store's four period lists on every call to pick column and row margins for each file
 * cell.
 */
package com.lanmeto.anyshare.recently.ui;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.widget.NoDoubleClickListener;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.modulebase.provider.MainProvider;
import com.lanmeto.recently.adapter.HistoryListAdapter;
import com.lanmeto.recently.adapter.RecentFilesAdapter;

import java.util.ArrayList;

/**
 * 新近
 */
public class RecentFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private HistoryListAdapter listAdapter;
    private RecentFilesAdapter gridAdapter;
    private CommonHistoryStore dataManager;
    private GridLayoutManager layoutManager;
    /**
     * Holds grouped items only during a load; both load paths reset it to null once the adapters
     * are built.
     */
    private ArrayList<ANObjectItem> items = new ArrayList<ANObjectItem>();
    /**
     * Resolved through ARouter by path when the fragment is constructed; used only to open list
     * entries.
     */
    private MainProvider mainProvider = (MainProvider) ARouter.getInstance().build("/main/MainProvider").navigation();

    @Override
    protected void initViews() {
        dataManager = new CommonHistoryStore();
        setupListClick();
        // True shows the list and hides the grid, and false does the opposite, the same rule
        // setShowStyle applies later.
        listView.setVisibility(SharedPreference.getCommonListShowStyle(true) ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(SharedPreference.getCommonListShowStyle(true) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        try {
            // The guard skips the reload if lazy loading runs before initViews. A read failure is
            // printed and leaves items unchanged; after an earlier load that value is null, which
            // leads to the empty state.
            if (dataManager != null) {
                items = dataManager.getGroupedItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both adapters are rebuilt even though only one view is visible, so a later style switch
        // needs no reload.
        if (items != null && items.size() > 0) {
            emptyText.setVisibility(View.GONE);
            listAdapter = new HistoryListAdapter(fragmentContext, items);
            listView.setAdapter(listAdapter);
            gridAdapter = new RecentFilesAdapter(fragmentContext, items);
            recyclerView.setAdapter(gridAdapter);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View type 0 takes the full span count (3, set in createView) so it fills a
                    // row by itself; type 1 and any other type take one of the three cells.
                    switch (gridAdapter.getItemViewType(position)) {
                        case 0:
                            return layoutManager.getSpanCount();

                        case 1:
                            return 1;
                    }
                    return 1;
                }

            });
            recyclerView.setLayoutManager(layoutManager);

        } else {
            listView.setAdapter(null);
            recyclerView.setAdapter(null);
            emptyText.setVisibility(View.VISIBLE);
        }
        items = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Same reload as onLazyLoad, repeated so the history is current whenever the fragment
            // resumes.
            items = dataManager.getGroupedItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (items != null && items.size() > 0) {
            emptyText.setVisibility(View.GONE);
            listAdapter = new HistoryListAdapter(fragmentContext, items);
            listView.setAdapter(listAdapter);
            gridAdapter = new RecentFilesAdapter(fragmentContext, items);
            recyclerView.setAdapter(gridAdapter);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (gridAdapter.getItemViewType(position)) {
                        case 0:
                            return layoutManager.getSpanCount();

                        case 1:
                            return 1;
                    }
                    return 1;
                }

            });
            recyclerView.setLayoutManager(layoutManager);

        } else {
            listView.setAdapter(null);
            recyclerView.setAdapter(null);
            emptyText.setVisibility(View.VISIBLE);
        }
        items = null;
    }

    @Override
    protected View createView() {
        View mainView = View.inflate(hostActivity, R.layout.fragment_recent, null);
        listView = mainView.findViewById(R.id.lv_common);
        recyclerView = mainView.findViewById(R.id.rv_common);
        emptyText = mainView.findViewById(R.id.tv_nocommon_text);
        // Three vertical columns; the spacing decoration's modulo-3 column math depends on this
        // count.
        layoutManager = new GridLayoutManager(fragmentContext, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        return mainView;
    }

    class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * groupSizes holds each period's item count plus one, or 0 when the period is empty;
         * groupBounds stores each group's first and last adapter position at indexes 2i and 2i+1.
         */
        private int[] groupSizes = new int[4];
        private int[] groupBounds = new int[8];
        /**
         * First position of the group containing the current cell; it keeps its last value when no
         * group matches.
         */
        private int groupStart;

        public GridSpacingDecoration() {
        }

        @Override

        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            groupSizes[0] = dataManager.getTodayItems().size() > 0 ? dataManager.getTodayItems().size() + 1 : 0;
            groupSizes[1] = dataManager.getYesterdayItems().size() > 0 ? dataManager.getYesterdayItems().size() + 1 : 0;
            groupSizes[2] = dataManager.getWeekAgoItems().size() > 0 ? dataManager.getWeekAgoItems().size() + 1 : 0;
            groupSizes[3] = dataManager.getMonthAgoItems().size() > 0 ? dataManager.getMonthAgoItems().size() + 1 : 0;

            if (groupSizes[0] > 0) {
                groupBounds[0] = 0;
                groupBounds[1] = groupBounds[0] + groupSizes[0] - 1;
            }
            // Each group begins right after the groups before it. For example, 2 today items give
            // size 3 and bounds 0..2, and 4 yesterday items give size 5 and bounds 3..7.
            if (groupSizes[1] > 0) {
                groupBounds[2] = groupSizes[0];
                groupBounds[3] = groupBounds[2] + groupSizes[1] - 1;
            }
            if (groupSizes[2] > 0) {
                groupBounds[4] = groupSizes[0] + groupSizes[1];
                groupBounds[5] = groupBounds[4] + groupSizes[2] - 1;
            }
            if (groupSizes[3] > 0) {
                groupBounds[6] = groupSizes[0] + groupSizes[1] + groupSizes[2];
                groupBounds[7] = groupBounds[6] + groupSizes[3] - 1;

            }
            // Only file cells get offsets; RecyclerView passes outRect zeroed, so other holders
            // get no spacing.
            if (parent.getChildViewHolder(view) instanceof RecentFilesAdapter.FileViewHolder) {
                int position = parent.getChildLayoutPosition(view);

                for (int i = 0; i < 4; i++) {
                    // The strict lower bound excludes a group's first position; in the example,
                    // position 5 lies in 3..7 and sets groupStart to 3.
                    if (groupSizes[i] > 0 && position > groupBounds[2 * i] && position <= groupBounds[2 * i + 1]) {
                        groupStart = groupBounds[2 * i];
                    }
                }
                //当前行的第一个条目
                if ((parent.getChildLayoutPosition(view) - groupStart) % 3 == 1) {
                    // Reached for offsets 1, 4, 7… from groupStart, the left column. The example's
                    // position 5 has offset 2 and takes the middle branch, while offsets 3 and 6
                    // fall in the right column.
                    outRect.left = getResources().getDimensionPixelSize(R.dimen.dimen_25);
                    outRect.right = getResources().getDimensionPixelSize(R.dimen.dimen_5);
                } else if ((parent.getChildLayoutPosition(view) - groupStart) % 3 == 2) {
                    //当前行的第二个条目
                    outRect.left = getResources().getDimensionPixelSize(R.dimen.dimen_15);
                    outRect.right = getResources().getDimensionPixelSize(R.dimen.dimen_15);
                } else if ((parent.getChildLayoutPosition(view) - groupStart) % 3 == 0) {
                    //当前行的第三个条目
                    outRect.left = getResources().getDimensionPixelSize(R.dimen.dimen_5);
                    outRect.right = getResources().getDimensionPixelSize(R.dimen.dimen_25);
                }

                // Offsets 1 to 3 form a group's first row and also get a top margin; later rows
                // get only the bottom margin, which spaces them from the row above.
                if (parent.getChildLayoutPosition(view) - groupStart <= 3) {
                    outRect.top = getResources().getDimensionPixelSize(R.dimen.dimen_20);
                    outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dimen_20);
                } else {
                    outRect.top = 0;
                    outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dimen_20);
                }

            }

        }
    }

    /**
     * Called by CommonFragment when the user picks a style: true shows the list, false shows the
     * grid.
     */
    public void setShowStyle(Boolean listShow) {
        if (listShow) {
            listView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupListClick() {
        listView.setOnItemClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                final ANObjectItem detailItem = (ANObjectItem) listAdapter.getItem(position);
                // 分组标题项不打开
                try {
                    // Only entries without a group key open. The full grouped list is read again
                    // from the store and passed along, and any failure is printed and ignored.
                    if (detailItem.mGroupKey == null) {
                        mainProvider.openItem(fragmentContext, detailItem, dataManager.getGroupedItems());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
