/*
 * Wraps an ImportSongListPresenter: its view is added to rl_container, and the presenter is
 * destroyed before the base fragment's own teardown runs.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.ImportSongListPresenter;
import com.talderex.radio.ui.BasePlayFragment;

public class ImportSongListFragment extends BasePlayFragment {

    private ImportSongListPresenter presenter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the root's layout parameters are
        // resolved for that container.
        View view = inflater.inflate(R.layout.container_fragment, container, false);
        RelativeLayout rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
        presenter = new ImportSongListPresenter(getContext());
        presenter.init();
        rlContainer.addView(presenter.getView());
        return view;
    }

    @Override
    public void onDestroy() {
        // Null when onCreateView never ran.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
