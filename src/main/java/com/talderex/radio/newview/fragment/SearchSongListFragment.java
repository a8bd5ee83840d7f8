/*
 * Shows song search results for a query. newInstance puts the query in the arguments, onCreate
 * copies it into a field, and onCreateView builds a SearchSongListPresenter from it and adds the
 * presenter's view to the ll_container layout. onDestroy passes teardown to the presenter if one
 * was made.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.SearchSongListPresenter;
import com.talderex.radio.ui.BaseFragment;

public class SearchSongListFragment extends BaseFragment {
    private LinearLayout llContainer;
    private SearchSongListPresenter presenter;
    /**
     * Filled only in onCreate from the arguments, so it is null until then, and also when the
     * fragment was created without newInstance.
     */
    private String query;

    /**
     * The query is kept in args, so a fragment the system recreates from its
     * arguments keeps its query.
     */
    public static SearchSongListFragment newInstance(String query) {
        Bundle args = new Bundle();
        SearchSongListFragment fragment = new SearchSongListFragment();
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getString returns null when the key is missing, so a missing query reaches the
            // presenter as null.
            query = getArguments().getString("query");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_song_list_page, null, false);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        presenter = new SearchSongListPresenter(getActivity(),query);
        presenter.init();
        llContainer.addView(presenter.getView());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter == null) {
            return;
        }
        presenter.onDestroy();
    }
}
