/*
 * Shows a recommended song list. It inflates a layout, creates a RecommendSongListPresenter with
 * the fragment's context, initializes it and adds its view into the ll_container layout.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.RecommendSongListPresenter;
import com.talderex.radio.ui.BasePlayFragment;

public class RecommendSongListFragment extends BasePlayFragment {

    private LinearLayout llContainer;
    private RecommendSongListPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflated against the container with attachToRoot false, so the container's layout params
        // apply but the fragment system does the attaching.
        View view = inflater.inflate(R.layout.fragment_recommend_song_list, container, false);

        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        presenter = new RecommendSongListPresenter(getContext());
        presenter.init();
        llContainer.addView(presenter.getView());
        return view;
    }
}
