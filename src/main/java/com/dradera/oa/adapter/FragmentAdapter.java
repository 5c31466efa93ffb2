/*
 * Backs a ViewPager with a fixed list of fragments: the page count is the list size and page i is
 * element i.
 */
package com.dradera.oa.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * The main screen's tabs, one fragment a page.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    /**
     * Kept by reference; a change to the caller's list changes getCount, but the pager only picks
     * it up after notifyDataSetChanged.
     */
    private final List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, ViewPager viewPager, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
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
