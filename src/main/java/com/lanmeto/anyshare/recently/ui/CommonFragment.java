/*
 * Hosts two child pages in a swipeable pager: recent items at position 0 and collected items at
 * position 1. It also lets the user switch both pages between list and grid display. initViews
 * builds the pages, keeps the tab styling in step with the selected page, and wires a style popup
 * whose choice is saved to SharedPreference and pushed to both children. The find helpers locate
 * the live child instances for onLazyLoad and the popup callbacks, so initViews must run before
 * either. Showing the popup dims the host window, and dismissing it restores the window.
 */
package com.lanmeto.anyshare.recently.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.NoScrollViewPager;
import com.lanmeto.recently.adapter.TabPagerAdapter;
import com.lanmeto.recently.sort.SortPopup;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/recently/CommonFragment")
public class CommonFragment extends BaseFragment {
    @BindView(R.id.ll_common)
    public LinearLayout ll_common;
    @BindView(R.id.tv_title_name)
    public ASTextView tv_title_name;
    @BindView(R.id.tv_common_recent)
    public TextView tv_common_recent;
    @BindView(R.id.tv_common_collect)
    public TextView tv_common_collect;
    @BindView(R.id.vp_common)
    public NoScrollViewPager vp_common;
    /**
     * Page order fixes page positions: index 0 is RecentFragment and index 1 is CollectFragment,
     * which the tab clicks, updateTabStyle and the find fallbacks all rely on.
     */
    private ArrayList<BaseFragment> fragments;
    private SortPopup stylePopup;

    @Override
    protected View createView() {
        return View.inflate(fragmentContext, R.layout.fragment_common, null);
    }

    @Override
    protected void initViews() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.add(new RecentFragment());
        fragments.add(new CollectFragment());
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        vp_common.setAdapter(tabPagerAdapter);
        vp_common.setScrollable(true);
        vp_common.setOffscreenPageLimit(0);
        // Styles the tabs for the initial page right away, because the listener below only fires
        // on later page changes.
        updateTabStyle(vp_common.getCurrentItem());
        // 切换页面时刷新tab样式
        vp_common.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 新近样式弹框
        stylePopup = new SortPopup(fragmentContext);
        // The saved style defaults to true, meaning list display; false means grid, the same
        // meaning RecentFragment.setShowStyle uses.
        stylePopup.updateSortState(SharedPreference.getCommonListShowStyle(true));
        stylePopup.setListener(new SortPopup.SortListener() {
            @Override
            public void gridShowClick() {
                // Grid choice: the popup state, the saved preference and both children all switch
                // to false so they stay in agreement; listShowClick mirrors this with true.
                stylePopup.updateSortState(false);
                SharedPreference.setCommonListShowStyle(false);
                findRecentFragment().setShowStyle(false);
                findCollectFragment().switchListStyle(false);
            }

            @Override
            public void listShowClick() {
                stylePopup.updateSortState(true);
                SharedPreference.setCommonListShowStyle(true);
                findRecentFragment().setShowStyle(true);
                findCollectFragment().switchListStyle(true);
            }

            @Override
            public void onDismiss() {
                // Restoring 1.0 also clears the dim flag inside setWindowAlpha.
                setWindowAlpha((float) 1.0);
            }

            @Override
            public void onShow() {
                setWindowAlpha((float) 0.5);
            }
        });
    }

    /**
     * Prefers the instance the child fragment manager currently holds, since that is the one
     * attached; only when none is found does it fall back to the entry created in initViews at
     * index 1.
     */
    private CollectFragment findCollectFragment() {
        List<Fragment> existFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : existFragments) {
            if (fragment instanceof CollectFragment) {
                return (CollectFragment) fragment;
            }
        }
        return (CollectFragment) fragments.get(1);
    }

    /**
     * Same lookup as findCollectFragment, with the fallback at index 0.
     */
    private RecentFragment findRecentFragment() {
        List<Fragment> existFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : existFragments) {
            if (fragment instanceof RecentFragment) {
                return (RecentFragment) fragment;
            }
        }
        return (RecentFragment) fragments.get(0);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Forwards the lazy load only to the child on the current page, so this call does not load
        // the other page.
        if (vp_common.getCurrentItem() == 0) {
            findRecentFragment().onLazyLoad();
        } else if (vp_common.getCurrentItem() == 1) {
            findCollectFragment().onLazyLoad();
        }
    }

    @OnClick({R.id.tv_common_recent, R.id.tv_common_collect, R.id.tv_title_name})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.tv_common_recent:
                vp_common.setCurrentItem(0);
                break;
            case R.id.tv_common_collect:
                vp_common.setCurrentItem(1);
                break;
            case R.id.tv_title_name:
                // Anchors the style popup to the ll_common container; the popup's onShow callback
                // then dims the window.
                stylePopup.showAt(ll_common);
                break;
        }
    }

    /**
     * 刷新tab样式
     *
     * @param position 页数
     */
    public void updateTabStyle(int position) {
        // Position 0 gives the recent tab the app colour and focused background, and position 1
        // does the same for the collect tab; the other tab gets the normal style, and any other
        // position leaves both normal.
        tv_common_recent.setTextColor(position == 0 ? ValuesUtil.getColor(R.color.app_color) : ValuesUtil.getColor(R.color.black_333333));
        tv_common_collect.setTextColor(position == 1 ? ValuesUtil.getColor(R.color.app_color) : ValuesUtil.getColor(R.color.black_333333));
        tv_common_recent.setBackgroundDrawable(position == 0 ? ValuesUtil.getDrawableId(R.drawable.bg_top_navbar_focused) : ValuesUtil.getDrawableId(R.drawable.bg_top_navbar_normal));
        tv_common_collect.setBackgroundDrawable(position == 1 ? ValuesUtil.getDrawableId(R.drawable.bg_top_navbar_focused) : ValuesUtil.getDrawableId(R.drawable.bg_top_navbar_normal));
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = hostActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        hostActivity.getWindow().setAttributes(lp);
        // Exact float comparison works because the only callers pass 0.5 or 1.0: 0.5 adds the
        // dim-behind flag and 1.0 clears it.
        if (alpha == 0.5) {
            hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
