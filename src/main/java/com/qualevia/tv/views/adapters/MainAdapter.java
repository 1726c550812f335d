/*
 * Serves a fixed list of prebuilt TabFragment pages to a pager. Each position returns the same
 * fragment instance, with its getTitle as the page title, and the page count is the list size.
 */
package com.qualevia.tv.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qualevia.tv.fragments.TabFragment;

import java.util.List;

public class MainAdapter extends FragmentPagerAdapter {
    List<TabFragment> fragments;

    public MainAdapter(FragmentManager fm, List<TabFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return  fragments.get(position).getTitle();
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
