/*
 * Hosts the song-list tag picker in a plain container layout. The fragment holds nothing but the
 * presenter that builds and owns the picker's view.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.EditSongListTagPresenter;
import com.talderex.radio.ui.BasePlayFragment;

/**
 * Builds an EditSongListTagPresenter (the song-list tag picker) and adds its view to
 * rl_container.
 */
public class EditSongListTagFragment extends BasePlayFragment {

    private EditSongListTagPresenter editSongListTagPresenter;

    public static EditSongListTagFragment getInstance() {
        return new EditSongListTagFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated against the container without attaching, because the fragment
        // manager attaches the returned view.
        View view = inflater.inflate(R.layout.container_fragment, container, false);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_container);
        // A new presenter is built each time the view is created, using the hosting activity. Its
        // init runs before its view is taken and added to the container.
        editSongListTagPresenter = new EditSongListTagPresenter(getActivity());
        editSongListTagPresenter.init();
        relativeLayout.addView(editSongListTagPresenter.getView());

        return view;
    }
}
