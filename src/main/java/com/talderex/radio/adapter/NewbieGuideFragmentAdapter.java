/*
 * Feeds a ViewPager guide with one NewbieGuideFragment per drawable in ICONS, and reports the same
 * drawable as that page's indicator icon through IconPagerAdapter. Each fragment is given the
 * listener passed in at construction.
 */
package com.talderex.radio.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talderex.radio.R;
import com.talderex.radio.app.WelcomeActivity;
import com.talderex.radio.fragment.NewbieGuideFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class NewbieGuideFragmentAdapter extends FragmentPagerAdapter implements
        IconPagerAdapter {
    private static final int[] ICONS = new int[] {
            R.drawable.android_guide_2, R.drawable.android_guide_3,
            R.drawable.android_guide_4, R.drawable.android_guide_5,
            R.drawable.android_guide_6 };

    /**
     * Fixed at the number of drawables, so the guide has exactly one page per entry in ICONS.
     */
    private int mCount = ICONS.length;
    private WelcomeActivity.OnClickLastPageListener mClickPageListener;

    public NewbieGuideFragmentAdapter(FragmentManager fm,
                                      WelcomeActivity.OnClickLastPageListener clickLastPageListener) {
        super(fm);
        mClickPageListener = clickLastPageListener;
    }

    @Override
    public int getIconResId(int index) {
        // Both lookups wrap the index with modulo, so index 7 would map to ICONS[2]; since mCount
        // equals ICONS.length, in-range positions map to themselves.
        return ICONS[index % ICONS.length];
    }

    @Override
    public Fragment getItem(int position) {
        return NewbieGuideFragment.newInstance(ICONS[position
                % ICONS.length], mClickPageListener);
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
