/*
 * Shows the detail page for one song list tag. newInstance stores the SongListTag as a
 * Serializable argument. onCreateView reads it back, passes it to a SongListTagDetailPresenter,
 * initializes that presenter and places its view in the rl_container layout.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.presenter.SongListTagDetailPresenter;
import com.talderex.radio.ui.BasePlayFragment;

public class SongListTagDetailFragment extends BasePlayFragment {

    private SongListTagDetailPresenter presenter;

    public static SongListTagDetailFragment newInstance(SongListTag tag) {
        SongListTagDetailFragment fragment = new SongListTagDetailFragment();
        Bundle args = new Bundle();
        // The key key_tag must match the one read in onCreateView, and SongListTag is stored
        // through the Bundle's Serializable support.
        args.putSerializable("key_tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SongListTag tag = (SongListTag) getArguments().getSerializable("key_tag");

        View view = inflater.inflate(R.layout.container_fragment, container, false);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_container);

        presenter = new SongListTagDetailPresenter(getContext(), tag);
        presenter.init();
        relativeLayout.addView(presenter.getView());

        return view;
    }
}
