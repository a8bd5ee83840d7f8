/*
 * Splits a list of artists into pages of six and shows each page as its own child fragment in a
 * ViewPager, with a dot indicator that follows the selected page. setArtists rebuilds everything:
 * it replaces the adapter, computes the page count, slices the list into per-page copies and
 * refreshes the pager. removeArtist later deletes one artist from the flat list and from its page
 * without reflowing the other pages. The adapter reports every page as changed, so each refresh
 * recreates the page fragments from the current page lists.
 */
package com.talderex.radio.ui.fragment.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.search.artist.Items;
import com.talderex.radio.component.guide.AutoSlippingViewPagerIndicator;
import com.talderex.radio.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideArtistViewPagerFragment extends Fragment {

    private String TAG = this.getClass().getName();

    private ViewPager viewPagerSearchResult;

    private AutoSlippingViewPagerIndicator viewPagerIndicator;

    private PagerAdapter adapter;

    /**
     * Read by the adapter's getCount and by the indicator; it must be set before updateArtistList
     * runs, since that loop slices exactly this many pages.
     */
    private int PAGE_COUNT = 0;

    private List<List<Items>> artistList;

    /**
     * After setArtists this is the caller's own list, so removeArtist also removes from the list
     * the caller passed in.
     */
    private List<Items> artists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_guide_artist_view_pager, container, false);
        iniComponent(view);
        return view;
    }

    private void iniComponent(final View view) {
        viewPagerSearchResult = (ViewPager) view.findViewById(R.id.viewPagerSearchResult);
        viewPagerIndicator = (AutoSlippingViewPagerIndicator) view.findViewById(R.id.viewPagerIndicator);
        // Only page selection is handled: it moves the indicator's highlighted dot to the new
        // page.
        viewPagerSearchResult.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                if (viewPagerIndicator != null) {
                    viewPagerIndicator.setCurrentPageIndicator(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        // Installs an empty adapter right away, so the pager has an adapter with zero pages before
        // any artists arrive.
        resetAdapter();
    }

    private void resetViewPagerIndicator() {
        viewPagerIndicator.setIndicatorCount(PAGE_COUNT);
        // With zero pages only the count is reset and visibility is left unchanged, which is why
        // clear hides the indicator itself.
        if (PAGE_COUNT != 0) {
            viewPagerIndicator.setCurrentPageIndicator(0);
            viewPagerIndicator.setIndicatorPaddings(20);
            viewPagerIndicator.setIndicatorIcon(R.drawable.ic_dot_gray, R.drawable.ic_dot_green);
            // A single page needs no dots, so the indicator is hidden but keeps its space
            // (INVISIBLE, not GONE).
            viewPagerIndicator.setVisibility(PAGE_COUNT <= 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void resetAdapter() {
        artists = new ArrayList<>();
        artistList = new ArrayList<>();
        // A new adapter over fresh empty lists, so no pages from an earlier result survive.
        adapter = new FragmentContainerAdapter(getFragmentManager(), artistList);
        viewPagerSearchResult.setAdapter(adapter);
    }

    public void clear() {
        PAGE_COUNT = 0;
        resetAdapter();
        viewPagerIndicator.setVisibility(View.INVISIBLE);
    }

    public void removeArtist(final Items artist){
        // The artist is removed from the first page list that holds it. PAGE_COUNT stays the same,
        // so pages do not shift and a page can end up empty. The refresh below runs whenever the
        // list is non-empty, even if the artist was not found.
        if(artists != null && !artists.isEmpty()){
            if(artists.contains(artist)){
                artists.remove(artist);
                for(List<Items> list : artistList){
                    if(list.contains(artist)){
                        list.remove(artist);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setArtists(final List<Items> items) {
        if (items != null) {
            // Order matters: the reset clears the page lists, the count must exist before slicing,
            // and the refresh comes last.
            resetAdapter();
            artists = items;
            updatePageCount(artists);
            updateArtistList(artists);
            adapter.notifyDataSetChanged();
            LogUtils.e(TAG, "setArtists()->notifyDataSetChanged:page_count" + PAGE_COUNT);
        }
    }

    // Each page shows 6 artists
    private void updatePageCount(final List<Items> items) {
        int size = items.size();
        // Ceiling of size / 6. Example: 14 artists give 14 / 6 = 2 full pages plus 1 for the
        // remainder of 2, so 3 pages; 12 give exactly 2; 0 give 0.
        int modPage = size % 6 > 0 ? 1 : 0;
        PAGE_COUNT = (size / 6) + modPage;
        resetViewPagerIndicator();
    }

    private List<List<Items>> updateArtistList(final List<Items> items) {
        int size = items.size();
        for (int i = 0; i < PAGE_COUNT; i++) {
            int start = i * 6;
            int end = (i + 1) * 6;
            end = end > size ? size : end;
            // Each page is copied into a new ArrayList, so removing from a page does not change
            // the flat list through a subList view, and the cast to ArrayList in getItem holds.
            // Example with 14 artists: the pages cover indexes 0-5, 6-11 and 12-13.
            List<Items> artistSubList = new ArrayList<>(items.subList(start, end));
            artistList.add(artistSubList);
        }
        return artistList;
    }

    private class FragmentContainerAdapter extends FragmentStatePagerAdapter {
        private List<List<Items>> mFragments;

        public FragmentContainerAdapter(final FragmentManager fragmentManager, List<List<Items>> fragments) {
            super(fragmentManager);
            mFragments = fragments;

        }

        @Override
        public int getItemPosition(final Object object) {
            // POSITION_NONE makes every existing page count as removed on notifyDataSetChanged, so
            // all pages are rebuilt from the current lists.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return "";
        }

        @Override
        public Fragment getItem(final int position) {
            Fragment fragment = new GuideArtistViewPagerSubFragment();
            Bundle bundle = new Bundle();
            ArrayList<Items> list = new ArrayList<>();
            // A position past the page lists gets an empty list rather than an exception; the list
            // is stored under the "artists" key that the page fragment reads.
            if (mFragments != null && position < mFragments.size()) {
                list = (ArrayList<Items>) mFragments.get(position);
            }
            LogUtils.e(TAG, "getItem()->" + list.size());
            bundle.putParcelableArrayList("artists", list);
            fragment.setArguments(bundle);
            return fragment;
        }

    }

}
