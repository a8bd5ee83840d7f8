/*
 * Builds the discover page: a ViewPager of two pages from DiscoverPagerAdapter and the nested
 * TabStrip, which draws one equal-width tab per title. The strip listens for page changes to mark
 * the selected tab, and a tap on a tab sets the pager's page. showLogo and hideLogo add or clear a
 * drawable on a tab by index.
 */
package com.talderex.radio.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.ui.fragment.discover.DiscoverPagerAdapter;

/**
 * The discover page: channels and song lists in a pager under a strip of tabs. A tab can carry a
 * "new" mark (showLogo/hideLogo), which the song list page uses to point at a new feature.
 */
public class ContentFragment extends BaseFragment {

    public TabStrip pagerSlidingTabStrip;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pagerSlidingTabStrip = (TabStrip) view.findViewById(R.id.tab_strip);
        // The array's order fixes the pages: index 0 is MHz and 1 is song lists. The same array
        // goes to the adapter and the strip, so tab i matches page i.
        String[] titles = {getString(R.string.main_action_bar_title_mhz), getString(R.string.my_fav_song_list)};
        // The child fragment manager is used because the pages live inside this fragment.
        viewPager.setAdapter(new DiscoverPagerAdapter(getChildFragmentManager(), titles, this));
        pagerSlidingTabStrip.setViewPager(viewPager, titles);
        return view;
    }

    /**
     * One tab per page title; a tap shows its page, the current page's tab is selected, and a tab
     * can show a "new" mark.
     */
    public static class TabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

        public TabStrip(Context context, android.util.AttributeSet attrs) {
            super(context, attrs);
            setOrientation(HORIZONTAL);
        }

        public void setViewPager(final ViewPager pager, String[] titles) {
            // Clears earlier tabs so a second call rebuilds them instead of adding more.
            removeAllViews();
            for (int i = 0; i < titles.length; i++) {
                TextView tab = new TextView(getContext());
                tab.setText(titles[i]);
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(0, 24, 0, 24);
                final int page = i;
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(page);
                    }
                });
                // Width 0 with weight 1 splits the strip equally: with two titles, each tab takes
                // half.
                addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            pager.addOnPageChangeListener(this);
            // The listener only hears later changes, so the current page is marked once here.
            onPageSelected(pager.getCurrentItem());
        }

        private TextView getTab(int index) {
            // An index outside the tabs gives null, so showLogo and hideLogo ignore it.
            return index >= 0 && index < getChildCount() ? (TextView) getChildAt(index) : null;
        }

        public void showLogo(int index) {
            TextView tab = getTab(index);
            if (tab != null) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dot_green, 0);
            }
        }

        public void hideLogo(int index) {
            TextView tab = getTab(index);
            if (tab != null) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Exactly one tab is selected when position is a tab index; a position past the last
            // tab selects none.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
