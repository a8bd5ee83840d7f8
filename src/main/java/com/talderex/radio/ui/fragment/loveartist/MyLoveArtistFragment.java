/*
 * Shows the user's liked artists as a paged endless list. The base class pulls data through the
 * ListDataOperatorInterface registered in onCreateView: getLatestData for the first page and
 * getOldData for each later page, both asking the API for LOAD_COUNT artists at an offset.
 * loadCount and total are shared between these loaders and onLoadComplete, which uses them to
 * decide whether the list keeps auto-loading. The panel callbacks show a layer button while the
 * sliding panel is expanded; tapping it hides the button and posts a bus event to close the
 * sliding fragment.
 */
package com.talderex.radio.ui.fragment.loveartist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.apimodel.userlikedartist.UserLikedArtist;
import com.talderex.radio.ui.EndlessListBaseFragment;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.ui.fragment.artist.ArtistFragmentSimilarArtistAdapter;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.view.endless.EndlessListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyLoveArtistFragment extends EndlessListBaseFragment<SimilarArtists> implements ListDataOperatorInterface, PanelListener {
    /**
     * Page size used for every API request.
     */
    private static final int LOAD_COUNT = 10;
    private String TAG = getClass().getName();
    /**
     * Pages requested so far; page n starts at offset n * LOAD_COUNT, and it is reset here so a
     * recreated view starts again from the first page.
     */
    private int loadCount = 0;
    /**
     * Artist count reported by the last first-page fetch, or 0 when that fetch returned nothing.
     */
    private int total;

    public static MyLoveArtistFragment newInstance() {
        return new MyLoveArtistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadCount = 0;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        adapter = new ArtistFragmentSimilarArtistAdapter(getActivity());

        actionBar.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.my_follow));
        setEmptyText(getString(R.string.empty_view_not_data));

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimilarArtists item = adapter.getItem(position);
                // Only records a statistics event, and only for items that carry a non-empty id.
                if (item != null && !TextUtils.isEmpty(item.getId())) {
                    StaticsUtils.recordEvent(getActivity(), "LikedArtistEnteredArtistPage");
                }
            }
        });

        // Registered after the adapter is created, because the base class loads data through this
        // interface.
        setListDataOperatorInterface(this);
        return view;
    }

    @Override
    public List<SimilarArtists> getInitData() throws IOException, ApiError {
        return null;
    }

    @Override
    public List<SimilarArtists> getLatestData(int id) throws IOException, ApiError {
        // Always refetches from offset 0, then sets loadCount to 1 so the next getOldData call
        // starts at offset 10.
        UserLikedArtist userLikedArtist = FMApp.getFMApp().getFmApi().getUserLikedArtist(0, LOAD_COUNT);
        List<SimilarArtists> artists = new ArrayList<>();
        if (userLikedArtist != null) {
            artists.addAll(userLikedArtist.getArtists());
        }
        loadCount = 1;
        total = userLikedArtist != null ? userLikedArtist.getTotal() : 0;
        return artists;
    }

    @Override
    public List<SimilarArtists> getOldData(int id) throws IOException, ApiError {
        // Example: after the first page loadCount is 1, so this requests offset 10 and leaves
        // loadCount at 2; the next call requests offset 20.
        int start = loadCount * LOAD_COUNT;
        UserLikedArtist userLikedArtist = FMApp.getFMApp().getFmApi().getUserLikedArtist(start, LOAD_COUNT);
        loadCount++;
        if (userLikedArtist == null) {
            return new ArrayList<>();
        }
        return userLikedArtist.getArtists();
    }

    @Override
    protected void onLoadComplete() {
        int start = loadCount * LOAD_COUNT;
        int dataCount = adapter.getCount();
        // Example with total 25: after two pages start is 20 and the adapter holds 20, so loading
        // stays AUTO; after three pages start is 30, so it switches to NONE.
        if (dataCount < total && start < total) {
            listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
        } else {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
        }
        listView.showFooterEmpty();
        layoutFloatingHeader.setVisibility(View.GONE);
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        // The listener is set again on every expand; each tap hides the button before posting the
        // close event.
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }
}
