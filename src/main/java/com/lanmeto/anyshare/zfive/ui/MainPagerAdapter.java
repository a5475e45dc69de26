/*
 * Backs the main pager with a fixed fragment list supplied by the caller; the page count and each
 * page come straight from that list, so pager positions match list indices.
 */
package com.lanmeto.anyshare.zfive.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;

import java.util.ArrayList;

/**
 * 首页各Tab的Fragment适配器
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * The same list instance the activity built, kept by reference.
     */
    private ArrayList<Five_BaseFragment> fragments;

    public MainPagerAdapter(FragmentManager fm, ArrayList<Five_BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
