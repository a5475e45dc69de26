/*
 * Feeds a FragmentPagerAdapter from a list of Five_BaseFragment, returning the list size as the
 * page count and the list entry at each requested position.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;

import java.util.ArrayList;

public class FragmentListAdapter extends FragmentPagerAdapter {

    private ArrayList<Five_BaseFragment> fragments;

    public FragmentListAdapter(FragmentManager fm, ArrayList<Five_BaseFragment> fragment) {
        super(fm);//父类没有无参构造方法，必须手动去实现父类的带参构造方法
        // Keeps the caller's list itself, so later changes to it change the adapter's count and
        // pages.
        this.fragments = fragment;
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
