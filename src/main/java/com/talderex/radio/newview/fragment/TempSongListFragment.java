/*
 * Shows a temporary song list. It builds a TempSongListPresenter from the context and the base
 * class's activityListener, initializes it and adds its view into the ll_container layout.
 * onDestroy passes teardown to the presenter when one was made.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.TempSongListPresenter;
import com.talderex.radio.ui.BasePlayFragment;

public class TempSongListFragment extends BasePlayFragment {
    private LinearLayout llContainer;
    private TempSongListPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temp_song_list, container, false);

        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        presenter = new TempSongListPresenter(getContext(), activityListener);

        presenter.init();
        llContainer.addView(presenter.getView());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreateView never ran, since the presenter is only created there.
        if (presenter == null) {
            return;
        }
        presenter.onDestroy();
    }
}
