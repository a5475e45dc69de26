/*
 * Feeds a ViewPager from a caller-supplied list of fragments, where position i returns the
 * fragment at index i and the count follows the list size.
 */
package com.lanmeto.recently.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeto.libcommon.base.BaseFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> fragments;

    public TabPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> list) {
        super(fm);
        fragments = list;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the stored instance itself, so the list must keep each fragment at a fixed
        // index.
        return fragments.get(i);
    }
}
