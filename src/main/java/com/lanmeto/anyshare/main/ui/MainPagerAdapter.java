/*
 * Pages a fixed list of fragments for a ViewPager. The count is the list size, and each position
 * returns the fragment stored at that index. The adapter keeps the caller's list itself, so page
 * positions follow that list's order.
 */
package com.lanmeto.anyshare.main.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeto.libcommon.base.BaseFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> fragments;

    public MainPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for
        // this position yet. A restored activity may therefore show a different instance than the
        // one at this index.
        return fragments.get(position);
    }
}
