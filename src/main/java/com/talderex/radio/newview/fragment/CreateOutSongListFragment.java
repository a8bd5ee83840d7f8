/*
 * Hosts a CreateOutSongListPresenter fed from an import url. onCreateView reads the url from the
 * arguments, creates and initialises the presenter, adds its view, and only then asks it to fetch
 * that url.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.CreateOutSongListPresenter;
import com.talderex.radio.ui.BasePlayFragment;

public class CreateOutSongListFragment extends BasePlayFragment {

    private String importUrl;
    private CreateOutSongListPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.container_fragment, container, false);
        // A missing key yields null, which is passed to fetchData unchanged.
        importUrl = getArguments().getString("key_bundle_import_url");
        RelativeLayout rlContainer = (RelativeLayout) v.findViewById(R.id.rl_container);
        presenter = new CreateOutSongListPresenter(getContext());
        presenter.init();
        rlContainer.addView(presenter.getView());
        // The fetch begins only after init and after the presenter's view is already in the
        // container.
        presenter.fetchData(importUrl);
        return v;
    }
}
