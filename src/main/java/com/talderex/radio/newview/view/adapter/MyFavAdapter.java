/*
 * Backs a ViewPager with a list of fragments. getCount and getItem read that list directly, so the
 * pager shows whatever the setters last put in it. setFragments replaces the whole list, while
 * setFragment appends one page at the end.
 */
package com.talderex.radio.newview.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFavAdapter extends FragmentPagerAdapter {

  private List<Fragment> fragments = new ArrayList<>();

  public MyFavAdapter(FragmentManager fm) {
    super(fm);

  }

  @Override
  public Fragment getItem(int position) {
    // An index past the end returns null instead of throwing.
    if (position >= fragments.size()) {
      return null;
    }

    return fragments.get(position);
  }

  public void setFragments(List<Fragment> fragmentList) {
    // Clears the list first, so the pages passed in replace the old ones instead of being added
    // after them.
    fragments.clear();
    fragments.addAll(fragmentList);
  }

  public void setFragment(Fragment fragment) {
    fragments.add(fragment);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }


}
