/*
 * Shows paged channel search results for one query in an endless list, fetching ten channels per
 * request and starting playback of a channel when its row is tapped. The query comes from the
 * fragment arguments or from a later search() call. loadCount counts the page fetches made for
 * that query, and ten times it gives the offset of the next request. total keeps the match count
 * the server last reported. The fetch methods reach the base endless-list fragment through
 * setListDataOperatorInterface, and onLoadComplete turns automatic paging on only while more rows
 * can still come.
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
import com.talderex.radio.apimodel.ChannelList;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.ui.EndlessListBaseFragment;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.ui.PlayIndicatorInterface;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.view.endless.EndlessListView;

import java.io.IOException;
import java.util.List;

public class SearchChannel extends EndlessListBaseFragment<Channels.Channel>
        implements ListDataOperatorInterface, PlayIndicatorInterface {

    private FMApi newFMApi;

    private PlaybackListManager playbackListManager;

    private String query;

    /**
     * Match count from the last search response, compared with the adapter's row count in
     * onLoadComplete.
     */
    private int total;

    /**
     * Pages fetched for the current query; the next offset is loadCount * 10, so after two loads
     * the next request starts at 20.
     */
    private int loadCount = 0;

    public static SearchChannel newInstance(String query) {
        SearchChannel fragment = new SearchChannel();
        Bundle args = new Bundle();
        // onCreate reads the query back under this same key.
        args.putString("com.talderex.radio.extra_query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newFMApi = FMApp.getFMApp().getFmApi();

        adapter = new SearchChannelAdapter(getActivity());

        playbackListManager = FMApp.getFMApp().getPlaybackListManager();

        Bundle arguments = getArguments();
        // The fragment must be built through newInstance so that the arguments bundle exists here.
        query = arguments.getString("com.talderex.radio.extra_query");
        setEmptyText(getString(R.string.empty_search_channel));

        // Makes this fragment the base list's data source and play-indicator source.
        setListDataOperatorInterface(this);
        setPlayIndicatorInterface(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Restarts the page count each time the view is rebuilt, so paging starts again from
        // offset 0.
        loadCount = 0;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void bindView() {
        super.bindView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions leave out list headers; with one header, list row 3 is adapter
                // item 2.
                Channels.Channel channel = adapter.getItem(position - listView.getHeaderViewsCount());
                playbackListManager.switchToChannelFromSearchChannel(false, channel, activityListener);
                ((SearchChannelAdapter)adapter).setCheckedItem(position - listView.getHeaderViewsCount());
                StaticsUtils.recordEvent(getActivity(), "play_search_channel", String.valueOf(channel.id));
            }
        });
    }

    @Override
    public void onUpdateMeta(String title, String albumAndYear, String picUrl, boolean like,
                             boolean isPlaying) {

        super.onUpdateMeta(title, albumAndYear, picUrl, like, isPlaying);

        // Rebinding redraws every row's play indicator against the new playback state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getPlayingIndexFromDataChange(int actionType, int id, String quality) {
        // -1 means no row matches. Only actionType 0 searches, returning the first row whose
        // channel id equals id.
        int playingIndex = -1;

        if (actionType == 0) {
            final int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                if (adapter.getItem(i).id == id) {
                    playingIndex = i;
                    break;
                }
            }
        }

        return playingIndex;
    }

    @Override
    public List<Channels.Channel> getLatestData(int pageSize) throws IOException, ApiError {

        // Always asks for offset 0 with size 10 whatever pageSize is, and counts as one load so
        // the next getOldData starts at 10.
        ChannelList searchChannelResult = newFMApi.searchChannel(query, 0, 10);
        total = searchChannelResult.total;
        loadCount++;
        return searchChannelResult.channels;
    }

    @Override
    public List<Channels.Channel> getOldData(int position) throws IOException, ApiError {
        // With an empty or null query there is nothing to page, so null is returned without a
        // request.
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        int start = loadCount * 10;
        ChannelList searchChannelResult = newFMApi.searchChannel(query, start, 10);
        total = searchChannelResult.total;
        loadCount++;
        return searchChannelResult.channels;
    }

    @Override
    public List<Channels.Channel> getInitData() throws IOException, ApiError {
        return null;
    }

    @Override
    protected void onLoadComplete() {
        // Offset the next page would start at, given the pages already fetched.
        int start = loadCount * 10;
        int totalRow = adapter.getCount();
        // Paging stays automatic only while both the shown rows and the next offset are below
        // total; with total 25 after three loads the offset is 30, so paging stops.
        if (totalRow < total && start < total) {
            listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
        } else {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
        }
        listView.showFooterEmpty();
    }

    /**
     * Swaps the query, restarts the page count at zero, then reruns the initial load.
     */
    public void search(String queryText) {
        query = queryText;
        loadCount = 0;
        startInitTask();
    }

    public String getQuery() {
        return this.query;
    }

    @Override
    public void updateState(boolean interrupted) {
    }

}
