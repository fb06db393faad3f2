/*
 * Backs a FragmentPagerAdapter with a list of fragments. Page n is the list's element n, and the
 * page count is the list's size, so a null list gives a pager with no pages.
 */
package com.sellario.easyliao.more.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per fragment of the list, in list order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        // The caller's list is kept as given, not copied, so later changes to it show up after a
        // notify. A null list becomes an empty one so getCount returns 0.
        this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
