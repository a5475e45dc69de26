/*
 * Serves a fixed list of BaseFragment pages to a ViewPager through FragmentPagerAdapter: the page
 * count is the list size, and each position returns the list element at that index.
 */
package com.lanmeto.login.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeto.libcommon.base.BaseFragment;

import java.util.ArrayList;

public class PagerFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Stored by reference, so later changes to the caller's list change what getCount and getItem
     * report.
     */
    private ArrayList<BaseFragment> pages;
    public PagerFragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }
}
