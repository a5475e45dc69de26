/*
 * Shows caller-supplied page views in a ViewPager inflated from guide_layout and highlights the
 * indicator dot of the selected page. The adapter adds and removes the very View objects held in
 * views, so each page view can have only one parent at a time.
 */
package com.lanmeto.anyshare.customview;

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

/**
 * 功能描述:
 * 引导页，ViewPager加底部指示点
 */
public class GuidePageView extends LinearLayout {
    private ViewPager viewPager;
    private LinearLayout ll_vp_pot;
    private ArrayList<View> views;

    /**
     * The list reference is stored as given and read by the adapter on demand.
     */
    public GuidePageView(Context context, ArrayList<View> views) {
        super(context);
        this.views = views;
        init(context);
    }

    /**
     * Inflation from XML leaves views null, so the pager has zero pages.
     */
    public GuidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        View view = View.inflate(context, R.layout.guide_layout, null);
        viewPager = view.findViewById(R.id.vp_pager);
        ll_vp_pot = view.findViewById(R.id.ll_vp_pot);


        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views == null ? 0 : views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view itself is returned as the key, which isViewFromObject matches by
                // identity.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }
        });

        // Keeps up to three pages on each side of the current one attached, so they are not
        // re-added while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(view,params);
        this.setLayoutParams(params);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 更新指示点
                for (int i = 0; i < ll_vp_pot.getChildCount(); i++) {
                    ImageView imageView = (ImageView) ll_vp_pot.getChildAt(i);
                    // Every dot is reset to gray before the selected one is set red; ll_vp_pot
                    // must hold an ImageView at each page position, otherwise the cast or
                    // getChildAt(position) fails.
                    imageView.setImageResource(R.drawable.guide_pot_gray);
                }
                ImageView imageView = (ImageView) ll_vp_pot.getChildAt(position);
                imageView.setImageResource(R.drawable.guide_pot_red);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
