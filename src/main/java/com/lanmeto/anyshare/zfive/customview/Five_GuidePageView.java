/*
 * Shows a caller-supplied list of page views in a ViewPager inflated from a layout and added as a
 * full-size child, with a row of dot images marking the selected page. The adapter reads the
 * shared pages list directly, so the list has to hold the pages before the pager lays them out.
 * The XML constructor starts with an empty list, so that pager shows no pages.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;

import java.util.ArrayList;

public class Five_GuidePageView extends LinearLayout {
    private ViewPager pager;
    private LinearLayout pointLayout;
    private ArrayList<View> pages;

    public Five_GuidePageView(Context context, ArrayList<View> pages){
        super(context);
        this.pages = pages;
        initView(context);
    }
    public Five_GuidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pages = new ArrayList<View>();
        initView(context);
    }
    public void initView(Context context){
        View view = View.inflate(context, R.layout.zfive_guide_layout, null);
        pager = (ViewPager)view.findViewById(R.id.vp_pager);
        pointLayout = (LinearLayout)view.findViewById(R.id.ll_vp_pot);
        // Each page view is its own adapter key: instantiateItem adds the view from the list and
        // returns it, isViewFromObject compares by identity, and destroyItem removes the view at
        // that position.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }
            @Override
            public int getCount() {
                return pages.size();
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Keeps up to three pages on each side of the current one attached, so nearby pages are
        // not removed and re-added while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(0, false);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, lp);
        setLayoutParams(lp);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Expects pointLayout to hold one ImageView per page in page order: every dot
                // turns grey, then the dot at the selected position turns red.
                for(int i = 0; i < pointLayout.getChildCount(); i++){
                    ((ImageView)pointLayout.getChildAt(i)).setImageResource(R.drawable.guide_pot_gray);
                }
                ((ImageView)pointLayout.getChildAt(position)).setImageResource(R.drawable.guide_pot_red);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
