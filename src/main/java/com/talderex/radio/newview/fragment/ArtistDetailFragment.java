/*
 * Hosts an artist's detail page. onCreateView reads the artist_id argument, builds an
 * ArtistPresenter with the activity and fragment manager, initialises it and adds its view to the
 * container. onDestroy releases the presenter, and the click and panel callbacks are empty.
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
import com.talderex.radio.newview.presenter.ArtistPresenter;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.PanelListener;

public class ArtistDetailFragment extends BasePlayFragment implements View.OnClickListener, PanelListener {

    private LinearLayout llContainer;


    private ArtistPresenter artistPresenter;
    private String artistId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the XML root's layout params are not resolved
        // against the container. The framework attaches the returned view itself.
        View itemView = inflater.inflate(R.layout.fragment_artist_detail, null,false);
        llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
        artistId = getArguments().getString("artist_id");
        artistPresenter = new ArtistPresenter(getActivity(), getFragmentManager(), artistId);
        // init runs before the presenter's view is fetched and added to the container.
        artistPresenter.init();
        llContainer.addView(artistPresenter.getView());
        return itemView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPanelCollapsed() {

    }

    @Override
    public void onPanelExpanded() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null if the view was never created.
        if (artistPresenter == null) {
            return;
        }
        artistPresenter.onDestroy();
    }
}
