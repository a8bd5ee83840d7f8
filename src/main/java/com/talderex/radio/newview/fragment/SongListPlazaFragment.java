/*
 * Shows the song list plaza. It inflates the shared container layout, creates a
 * SongListPlazaPresenter from the context, initializes it and adds its view to rl_container. The
 * presenter is held only in a local variable, so the fragment keeps no reference to it after
 * onCreateView returns.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.SongListPlazaPresenter;
import com.talderex.radio.ui.BasePlayFragment;

public class SongListPlazaFragment extends BasePlayFragment {

    public static SongListPlazaFragment getInstance() {
        return new SongListPlazaFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_fragment, null, false);

        SongListPlazaPresenter songListPlazaPresenter = new SongListPlazaPresenter(getContext());
        ViewGroup relativeLayout = (ViewGroup) view.findViewById(R.id.rl_container);
        songListPlazaPresenter.init();
        relativeLayout.addView(songListPlazaPresenter.getView());

        return view;
    }
}
