/*
 * Shows one artist detail section through an ArtistDetailItemPresenter. newInstance stores the
 * artist id, and onCreateView creates the presenter, adds its view, passes the id and only then
 * calls init. The presenter field is public so a host can reach it.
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
import com.talderex.radio.newview.presenter.ArtistDetailItemPresenter;
import com.talderex.radio.ui.BaseFragment;

public class ArtistDetailItemFragment extends BaseFragment {
    private LinearLayout llContainer;

    public ArtistDetailItemPresenter presenter;

    private String artistId;

    public static ArtistDetailItemFragment newInstance(String artistId) {
        Bundle args = new Bundle();
        ArtistDetailItemFragment fragment = new ArtistDetailItemFragment();
        // The artist id is kept in a field and in the arguments Bundle.
        fragment.artistId = artistId;
        args.putString("artist_id", artistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_artist_detail, null,false);
        llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
        presenter = new ArtistDetailItemPresenter(getActivity());
        llContainer.addView(presenter.getView());
        // After recreation the field set by newInstance is gone, so the Bundle copy is read. The
        // field serves as the default when the key is absent.
        if (getArguments() != null) {
            artistId = getArguments().getString("artist_id", artistId);
        }
        // The id has to be set before init, which runs next, or the presenter initialises without
        // one.
        presenter.setArtistId(artistId);
        presenter.init();
        return itemView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null if onCreateView never ran.
        if (presenter == null) {
            return;
        }
        presenter.onDestroy();
    }
}
