/*
 * Lists albums that match a query, fetched from the API in pages of ten and shown in an endless
 * list that can load more on scroll. getLatestData supplies the first page and getOldData each
 * following page. Both store the server's total and count the loads, and onLoadComplete compares
 * these with the adapter's size to decide whether automatic loading continues. Tapping a row opens
 * the album page, but only when the item has both an id and an ssid.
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
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.apimodel.search.album.SearchAlbum;
import com.talderex.radio.ui.EndlessListBaseFragment;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.ui.fragment.collect.CollectAlbumsAdapter;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.endless.EndlessListView;

import java.io.IOException;
import java.util.List;

public class SearchAlbumFragment extends EndlessListBaseFragment<AlbumItem> implements ListDataOperatorInterface {
    private FMApi newFMApi;
    private String TAG = getClass().getName();
    private String query;
    /**
     * Number of pages fetched so far. It is reset to 0 in onCreateView so that paging starts again
     * from offset 0 when the view is rebuilt.
     */
    private int loadCount = 0;
    /**
     * Total match count reported by the most recent response; onLoadComplete uses it to decide
     * when to stop paging.
     */
    private int total;

    public static SearchAlbumFragment newInstance(String query) {
        SearchAlbumFragment fragment = new SearchAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.talderex.radio.extra_query", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newFMApi = FMApp.getFMApp().getFmApi();
        adapter = new CollectAlbumsAdapter(getActivity());
        // The query comes only from the arguments set in newInstance; getOldData returns no data
        // when it is empty.
        query = getArguments().getString("com.talderex.radio.extra_query");
        setEmptyText(getString(R.string.empty_search_album));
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift list positions, so their count is subtracted before indexing
                // the adapter.
                int realPosition = position - listView.getHeaderViewsCount();
                AlbumItem item = adapter.getItem(realPosition);
                if (item == null) {
                    return;
                }
                String albumId = item.id;
                String ssid = item.ssid;
                // Items missing either identifier are ignored and no page is opened.
                if (albumId == null || albumId.isEmpty() || ssid == null || ssid.isEmpty())
                    return;

                StaticsUtils.recordEvent(getActivity(), "SearchResultEnteredAlbumPage");
                UIUtils.startAlbumActivity(getActivity(), albumId, ssid, 5);
            }
        });
    }

    @Override
    public List<AlbumItem> getLatestData(int page) throws IOException, ApiError {
        // This call always fetches offset 0, whatever page is given, and counts as one load, so
        // the next getOldData starts at 10.
        SearchAlbum searchAlbum = newFMApi.searchAlbum(query, 0, 10);
        total = searchAlbum.getTotal();
        loadCount++;
        LogUtils.e(TAG, "getLatestData()->" + searchAlbum.getTotal());
        return searchAlbum.getItems();
    }

    @Override
    public List<AlbumItem> getOldData(int page) throws IOException, ApiError {
        // An empty or null query returns null without a request and leaves loadCount unchanged.
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        // The offset comes from the number of pages loaded. After the first page loadCount is 1,
        // so start is 10; after two pages it is 20.
        int start = loadCount * 10;
        SearchAlbum searchAlbum = newFMApi.searchAlbum(query, start, 10);
        total = searchAlbum.getTotal();
        loadCount++;
        LogUtils.e(TAG, "getOldData()->" + searchAlbum.getTotal());
        return searchAlbum.getItems();
    }

    @Override
    protected void onLoadComplete() {
        // Example: with total 25, after two loads the adapter holds 20 and 2×10=20, both below 25,
        // so loading stays automatic. After the third load of 5 items the adapter holds 25, so
        // paging stops.
        if (adapter.getCount() < total && loadCount * 10 < total) {
            listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
        } else {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
        }
        listView.showFooterEmpty();
    }

    @Override
    public List<AlbumItem> getInitData() throws IOException, ApiError {
        // Supplies no initial data, so results come only from the API calls above.
        return null;
    }
}
