/*
 * Serves a fixed, ready-built list of fragments to a ViewPager, with the page count equal to the
 * list size.
 */
package com.lanmeto.anyshare.zfive.transport.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;

import java.util.ArrayList;

public class TransportPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Five_BaseFragment> fragments;

    public TransportPagerAdapter(FragmentManager fm, ArrayList<Five_BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance the caller supplied for that page. A position outside the list
        // throws from ArrayList.get.
        return fragments.get(position);
    }

}
