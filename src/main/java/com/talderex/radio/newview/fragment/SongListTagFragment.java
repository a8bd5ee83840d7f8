/*
 * Shows the song list tag page. It inflates the shared container layout, builds and initializes a
 * SongListTagPresenter from the fragment's context and adds its view to rl_container. newInstance
 * takes no parameters and sets no arguments, so nothing about the page comes from the fragment's
 * arguments.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.SongListTagPresenter;
import com.talderex.radio.ui.BasePlayFragment;

public class SongListTagFragment extends BasePlayFragment {

    private SongListTagPresenter songListTagPresenter;

    public static SongListTagFragment newInstance() {
        return new SongListTagFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_fragment, container, false);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_container);
        songListTagPresenter = new SongListTagPresenter(getContext());
        songListTagPresenter.init();
        relativeLayout.addView(songListTagPresenter.getView());

        return view;
    }
}
