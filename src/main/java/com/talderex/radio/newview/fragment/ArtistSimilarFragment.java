/*
 * Shows channels similar to an artist inside the play screen. onCreateView builds an
 * ArtistSimilarPresenter with the activity listener. The host then pushes data through
 * setRelatedChannel, and play-state changes refresh which channel the presenter marks as playing.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.RelatedChannel;
import com.talderex.radio.newview.presenter.ArtistSimilarPresenter;
import com.talderex.radio.ui.BasePlayFragment;

public class ArtistSimilarFragment extends BasePlayFragment {

    private LinearLayout llContainer;

    private ArtistSimilarPresenter artistSimilarPresenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_artist_similar, null,false);
        llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
        artistSimilarPresenter = new ArtistSimilarPresenter(getActivity(),activityListener);
        artistSimilarPresenter.init();
        llContainer.addView(artistSimilarPresenter.getView());
        return itemView;
    }

    /**
     * Data passed before onCreateView has created the presenter is discarded, so the host has to
     * call this after the view exists.
     */
    public void setRelatedChannel(RelatedChannel relatedChannel) {
        if (artistSimilarPresenter == null) {
            return;
        }
        artistSimilarPresenter.setData(relatedChannel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (artistSimilarPresenter == null) {
            return;
        }
        artistSimilarPresenter.onDestroy();
    }

    /**
     * Runs the base handling first, then asks the presenter to redraw the playing channel. The
     * isPaused flag itself is not passed on.
     */
    @Override
    public void updateState(boolean isPaused) {
        super.updateState(isPaused);
        artistSimilarPresenter.updateChannelPlayingState();
    }
}
