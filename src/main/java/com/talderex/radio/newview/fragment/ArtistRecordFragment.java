/*
 * Shows an artist's record list through an ArtistRecordPresent. newInstance stores the artist id,
 * and onCreateView builds and initialises the presenter with that id and adds its view. onDestroy
 * releases the presenter.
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
import com.talderex.radio.newview.presenter.ArtistRecordPresent;
import com.talderex.radio.ui.BaseFragment;

public class ArtistRecordFragment extends BaseFragment {
    private LinearLayout llContainer;

    public ArtistRecordPresent present;

    private String artistId;

    public static ArtistRecordFragment newInstance(String artistId) {
        Bundle args = new Bundle();
        ArtistRecordFragment fragment = new ArtistRecordFragment();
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
        // The field from newInstance is used while it lives. After recreation it is null, and the
        // id is restored from the arguments. If both are missing, the presenter gets null.
        if (artistId == null && getArguments() != null) {
            artistId = getArguments().getString("artist_id");
        }
        // Unlike ArtistDetailItemFragment, the id goes in through the constructor, and init runs
        // before the view is added.
        present = new ArtistRecordPresent(getActivity(),artistId);
        present.init();
        llContainer.addView(present.getView());
        return itemView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null when the view was never built.
        if (present == null) {
            return;
        }
        present.onDestroy();
    }
}
