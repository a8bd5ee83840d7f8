package com.talderex.radio.ui.fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A pager of one fragment per title; subclasses make the page of each position in getItem.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    public BaseFragmentPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
