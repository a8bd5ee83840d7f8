/*
 * Hosts a presenter-built daily page inside a play fragment and forwards song metadata, play
 * state, panel expand and collapse, and song-download-completed bus events to that presenter.
 * onCreateView inflates a container layout, creates and initializes the presenter, and adds its
 * view to the rl_container layout. The presenter field is the shared state. It exists only after a
 * view has been built, so the update methods drop any call made before that.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.ProfessionalUserDailyPresenter;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;

public class ProfessionalUserDailyFragment extends BasePlayFragment implements PanelListener {
    
    /**
     * Created in initPresenter, so it stays null until onCreateView has run at least once.
     */
    private ProfessionalUserDailyPresenter professionalPresenter;

    /**
     * Keeps a rebuilt view from registering the same fragment on the bus a second time.
     */
    private boolean busRegistered;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With a null root the inflater does not attach the view; the fragment system adds the
        // returned view to its container.
        View view = inflater.inflate(R.layout.container_fragment, null, false);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_container);
        initPresenter(relativeLayout);
        
        return view;
    }

    private void initPresenter(ViewGroup view) {
        // The presenter gets the host activity, the base class's activityListener and the fragment
        // manager, and init is called before its view is added to the layout.
        professionalPresenter = new ProfessionalUserDailyPresenter(getActivity(), activityListener,
                getFragmentManager());
        professionalPresenter.init();
        view.addView(professionalPresenter.getView());
        
        // Registration happens the first time the view is built; the matching unregister is in
        // onDestroy.
        if (!busRegistered) {
            FMBus.getInstance().register(this);
            busRegistered = true;
        }
    }
    
    /**
     * A call that arrives before onCreateView has built the presenter is ignored rather than
     * queued.
     */
    public void updateMeta(final String ssid, final String songId, final String picture, final boolean isFavorite, final boolean isLastSong) {
        if (professionalPresenter == null) {
            return;
        }
        professionalPresenter.updateMeta(ssid,songId,picture,isFavorite,isLastSong);
    }
    
    public void updateState(final boolean isPlaying) {
        if (professionalPresenter == null) {
            return;
        }
        professionalPresenter.updateState(isPlaying);
    }
    
    @Override
    public void onPanelCollapsed() {
        professionalPresenter.onPanelChanged(false);
    }

    @Override
    public void onPanelExpanded() {
        professionalPresenter.onPanelChanged(true);
    }
    
    /**
     * Receives events posted through FMBus. Only the song-download-completed id is acted on, and
     * every other id is ignored.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED) {
            professionalPresenter.completedSongUpdate();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
        // the presenter is made with the view, so it is null if no view was ever created
        if (professionalPresenter != null) {
            professionalPresenter.onDestroy();
        }
    }
}
