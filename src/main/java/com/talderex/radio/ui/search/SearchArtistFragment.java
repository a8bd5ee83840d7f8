/*
 * Lists artists that match a query, loaded from the API in pages of ten into an endless list.
 * getLatestData fetches the first page and getOldData each following page at an offset taken from
 * the load count. Each call stores the server's total, and onLoadComplete uses that total with the
 * adapter's size to keep or stop automatic loading. Tapping an artist opens its page and records
 * an analytics event with the query and the artist id.
 */
package com.talderex.radio.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.search.artist.Items;
import com.talderex.radio.apimodel.search.artist.SearchArtist;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.ui.EndlessListBaseFragment;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.endless.EndlessListView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.IOException;
import java.util.List;

public class SearchArtistFragment extends EndlessListBaseFragment<Items> implements ListDataOperatorInterface {
    private FMApi newFMApi;
    private PlaybackListManager playbackListManager;

    private String TAG = getClass().getName();
    private String query;
    /**
     * Pages fetched so far; reset in onCreateView so that a rebuilt view pages from the start
     * again.
     */
    private int loadCount = 0;
    /**
     * Latest total match count from the server, compared against loaded items to end paging.
     */
    private int total;

    public static SearchArtistFragment newInstance(String query) {
        SearchArtistFragment fragment = new SearchArtistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.talderex.radio.extra_query", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newFMApi = FMApp.getFMApp().getFmApi();
        adapter = new SearchArtistFragmentAdapter(getActivity());
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        query = getArguments().getString("com.talderex.radio.extra_query");
        setEmptyText(getString(R.string.empty_search_artist));
        setListDataOperatorInterface(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadCount = 0;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void bindView() {
        super.bindView();

        // Adds a spacing footer and 20 dp gaps between rows before the click handling is wired up.
        SpaceFooterHelper.setFooter(listView);
        listView.setDividerHeight(DensityUtil.dp2px(20));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header rows so the list position matches the adapter index.
                int realPosition = position - listView.getHeaderViewsCount();
                Items items = adapter.getItem(realPosition);
                // A null item, for example from a footer tap, opens nothing and records no event.
                if (items != null) {
                    UIUtils.startArtistActivity(getActivity(), false, items.getId(), 5);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("content", query);
                    jsonObject.addProperty("id", items.getId());
                    // The event carries the typed query, the chosen artist id and a search_type of
                    // 1.
                    jsonObject.addProperty("search_type", Integer.valueOf(1));
                    StaticsUtils.recordEvent(getContext(), "search_next_step", jsonObject);
                }
            }
        });
    }

    @Override
    public List<Items> getLatestData(int page) throws IOException, ApiError {
        // Offset 0 is used whatever page is given; incrementing loadCount makes the next
        // getOldData request start at 10.
        SearchArtist searchArtist = newFMApi.searchArtist(query, 0, 10);
        total = searchArtist.getTotal();
        loadCount++;
        LogUtils.e(TAG, "getLatestData()->" + searchArtist.getTotal());
        return searchArtist.getItems();
    }

    @Override
    public List<Items> getOldData(int page) throws IOException, ApiError {
        // No request is made for an empty or null query, and loadCount stays the same.
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        // Example: after the first page and one more, loadCount is 2, so this request starts at
        // 20.
        int start = loadCount * 10;
        SearchArtist searchArtist = newFMApi.searchArtist(query, start, 10);
        total = searchArtist.getTotal();
        loadCount++;
        LogUtils.e(TAG, "getOldData()->" + searchArtist.getTotal());
        return searchArtist.getItems();
    }

    @Override
    protected void onLoadComplete() {
        // Both checks must hold to keep loading. With total 12, the second load brings the adapter
        // to 12 and 2×10=20 is not below 12, so paging ends.
        if (adapter.getCount() < total && loadCount * 10 < total) {
            listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
        } else {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
        }
        listView.showFooterEmpty();
    }

    @Override
    public List<Items> getInitData() throws IOException, ApiError {
        // Returns no initial data; the list is filled only from the API requests.
        return null;
    }
}
