/*
 * Supplies a pager with fragments and tab titles from two lists handed in by the caller, matched
 * by index. The page count comes from the fragment list alone, so the title list must be at least
 * as long, and a null fragment list gives zero pages.
 */
package com.pellaria.xhb.phone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ContentPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public ContentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titleList) {
        super(fm);
        this.fragments = fragments;
        this.titles = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (fragments != null) {
            fragment = fragments.get(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (fragments != null) {
            count = fragments.size();
        }
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list gives a null title for every position.
        String title = null;
        if (titles != null) {
            title = titles.get(position);
        }
        return title;
    }
}
