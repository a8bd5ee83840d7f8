/*
 * Shows search results for one query as swipeable tabs with a tab indicator. A config flag chooses
 * whether the tab set includes a song list tab. The pager adapter builds each tab's fragment from
 * the current query and keeps live fragments by position in a SparseArray so they can be reached
 * later. When a tab is selected or search() is called, a channel or programme tab holding a
 * different query is told to search again. Every tab is kept alive offscreen once created.
 */
package com.talderex.radio.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.component.CustomTabsIndicator;
import com.talderex.radio.newview.fragment.SearchRecordFragment;
import com.talderex.radio.newview.fragment.SearchSongListFragment;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.ui.SimpleFragment;
import com.talderex.radio.ui.fragment.BaseFragmentPagerAdapter;
import com.talderex.radio.ui.fragment.collect.CollectProgrammeFragment;
import com.talderex.radio.utils.ConfigParamsUtils;
import com.talderex.radio.utils.LogUtils;

import java.util.Arrays;

public class SearchPagerFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private CustomTabsIndicator indicator;

    private SearchPageAdapter adapter;

    private String query;

    private final int MAX_TEXT_SIZE = 20;
    private final int MINE_TEXT_SIZE = 14;

    public static SearchPagerFragment newInstance(String query) {
        SearchPagerFragment fragment = new SearchPagerFragment();
        Bundle args = new Bundle();
        args.putString("com.talderex.radio.extra_query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the query stays null.
        if (arguments != null) {
            query = arguments.getString("com.talderex.radio.extra_query");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        indicator = (CustomTabsIndicator) view.findViewById(R.id.csi_indicator);
        
        String[] strings = getPages();
        adapter = new SearchPageAdapter(getChildFragmentManager(), strings);
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every created tab alive, so the
        // SparseArray lookups keep finding them.
        viewPager.setOffscreenPageLimit(strings.length);
        viewPager.setOnPageChangeListener(this);
        
        // The indicator labels come from the same array that sizes the pager.
        indicator.setIndicators(Arrays.asList(strings));
        indicator.setViewPager(viewPager);
        setOnTabItemClickListener();
        return view;
    }

    private String[] getPages() {
        // The flag picks the title array, and getItem checks the same flag to decide what position
        // 2 holds, so titles and fragments line up.
        if (ConfigParamsUtils.getInstance().getDisplaySearchSongList()) {
            return getResources().getStringArray(R.array.search_title);
        } else {
            return getResources().getStringArray(R.array.search_title_uninclud_songlist);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.d("SearchActivity", "selected " + position);
        // Null when that page is not instantiated; the instanceof checks then fail and nothing
        // happens.
        Fragment fragment = adapter.getFragment(position);
        if (fragment instanceof SearchChannel) {
            SearchChannel searchChannelFragment = (SearchChannel) fragment;
            String queryOld = searchChannelFragment.getQuery();
            // TextUtils.equals counts two nulls as equal, so the tab searches again only when its
            // query differs; a tab built with "a" while the pager holds "b" runs search("b").
            if (!TextUtils.equals(query, queryOld)) {
                searchChannelFragment.search(query);
            }
        } else if (fragment instanceof CollectProgrammeFragment) {
            CollectProgrammeFragment searchSongListFragment = (CollectProgrammeFragment) fragment;
            String queryOld = searchSongListFragment.getQuery();
            if (!TextUtils.equals(query, queryOld)) {
                searchSongListFragment.search(query);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void search(String queryText) {
        query = queryText;
        // Only the current page is updated here; channel and programme tabs are checked against
        // the new query again when selected.
        int position = viewPager.getCurrentItem();
        Fragment fragment = adapter.getFragment(position);
        if (fragment instanceof SearchChannel) {
            ((SearchChannel) fragment).search(queryText);
        } else if (fragment instanceof CollectProgrammeFragment) {
            ((CollectProgrammeFragment) fragment).search(queryText);
        }
    }

    private class SearchPageAdapter extends BaseFragmentPagerAdapter {
        /**
         * Live fragments by position, filled by getItem and instantiateItem and cleared in
         * destroyItem.
         */
        private SparseArray<Fragment> fragmentSparseArray;

        public SearchPageAdapter(FragmentManager fm, String[] pages) {
            super(fm, pages);
            fragmentSparseArray = new SparseArray<>(3);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Positions 0 to 3 get fixed fragment types, position 2 decided by the same flag as
            // getPages; any later position gets a placeholder titled with its page title.
            switch (position) {
                case 0:
                    fragment = SearchSingleSongFragment.newInstance(query);
                    break;
                case 1:
                    fragment = SearchArtistFragment.newInstance(query);
                    break;
                case 2:
                    if (ConfigParamsUtils.getInstance().getDisplaySearchSongList()) {
                        fragment = SearchSongListFragment.newInstance(query);
                    } else {
                        fragment = SearchRecordFragment.newInstance(query);
                    }
                    break;
                case 3:
                    fragment = SearchRecordFragment.newInstance(query);
                    break;
                default:
                    fragment = SimpleFragment.newInstance(getPageTitle(position).toString());
                    break;
            }
            fragmentSparseArray.put(position,fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Recording the returned object keeps the map correct even when it was not built by
            // getItem during this call.
            fragmentSparseArray.put(position, (Fragment) item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentSparseArray.remove(position);
        }

        public Fragment getFragment(int position) {
            return fragmentSparseArray.get(position);
        }
    }
    

    public void setCurrentPage(int position, boolean smoothScroll) {
        // Before onCreateView the pager does not exist, so the call is ignored.
        if (viewPager == null) {
            return;
        }
        viewPager.setCurrentItem(position, smoothScroll);
    }

    public void setOnIndicatorChangeListener(CustomTabsIndicator.OnIndicatorChangeListener listener) {
        // indicator is set only in onCreateView, so this must be called after the view exists.
        indicator.setOnIndicatorChangeListener(listener);
    }

    public void setOnTabItemClickListener() {
        indicator.setOnTabItemClickListener(new CustomTabsIndicator.OnTabItemClickListener() {
            @Override
            public void onClick(int position, boolean selected) {
                // Tapping a tab scrolls smoothly to its page.
                setCurrentPage(position, true);
            }
        });
    }
    
}
