/*
 * Supplies the discover pager's pages: position 0 is the channel list and position 1 the programme
 * list, both given the stored ContentFragment, and any other position gets a SimpleFragment built
 * from that page's title. Each call to getItem creates a new fragment.
 */
package com.talderex.radio.ui.fragment.discover;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.ui.SimpleFragment;
import com.talderex.radio.ui.fragment.BaseFragmentPagerAdapter;
import com.talderex.radio.ui.fragment.ContentFragment;

public class DiscoverPagerAdapter extends BaseFragmentPagerAdapter {

    private ContentFragment contentFragment;

    public DiscoverPagerAdapter(FragmentManager fm, String[] titles, ContentFragment contentFragment) {
        super(fm, titles);
        this.contentFragment = contentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment ret;
        switch (position) {
            case 0:
                ret = DiscoverChannelFragment.newInstance(contentFragment);
                break;
            case 1:
                ret = DiscoverProgrammeFragment.newInstance(contentFragment);
                break;
            default:
                ret = SimpleFragment.newInstance(getPageTitle(position).toString());
        }
        return ret;
    }

}
