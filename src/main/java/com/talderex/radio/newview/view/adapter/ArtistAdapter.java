/*
 * Supplies a ViewPager with fragments kept in a list. setFragments replaces the whole list and
 * setFragment appends one fragment; getItem returns null for a position past the end. Neither
 * setter calls notifyDataSetChanged.
 */
package com.talderex.radio.newview.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<Fragment>();

    public ArtistAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if(position >= fragments.size()) return null;
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setFragments(List<Fragment> fragmentList) {
        fragments.clear();
        fragments.addAll(fragmentList);
    }

    public void setFragment(Fragment fragment) {
        fragments.add(fragment);
    }
}
