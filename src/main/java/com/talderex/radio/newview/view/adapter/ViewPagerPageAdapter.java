/*
 * Feeds a FragmentPagerAdapter from a replaceable fragment list: setFragments copies the given
 * elements into the adapter's own list and notifies the pager, so later changes to the caller's
 * list do not reach it.
 */
package com.talderex.radio.newview.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public ViewPagerPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount(), otherwise get throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
