/*
 * Hosts a FeatureSongsPresenter and wires it to BasePlayFragment's activityListener. Callers push
 * a Programme into it through setProgramme, and the presenter is released in onDestroy.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.newview.presenter.FeatureSongsPresenter;
import com.talderex.radio.ui.BasePlayFragment;

public class FeaturedSongsFragment extends BasePlayFragment {

    private LinearLayout llContainer;
    private FeatureSongsPresenter presenter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feature_songs, null, false);
        llContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);
        presenter = new FeatureSongsPresenter(getActivity(), activityListener);
        presenter.init();
        llContainer.addView(presenter.getView());
        return rootView;
    }

    /**
     * Valid only after onCreateView, because presenter is null until then.
     */
    public void setProgramme(Programme programme) {
        presenter.setData(programme);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips cleanup when onCreateView never created a presenter.
        if (presenter == null) return;
        presenter.onDestroy();
    }
}
