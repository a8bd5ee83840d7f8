/*
 * Shows a programme's header and song list inside a play-aware fragment. newInstance turns the
 * SimpleProgramme into JSON with Gson and stores it in the arguments with the type, the flag and
 * the source. onCreateView hands the whole arguments bundle, activityListener and the fragment
 * manager to a ProfessionalSongListHeadPresenter, inits it and adds its view. The fragment
 * registers with FMBus in onCreate and unregisters in onDestroy; between them a
 * song-download-completed event makes the presenter update. Panel collapse and expand reach the
 * presenter as onPanelChanged(false) and onPanelChanged(true).
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.presenter.ProfessionalSongListHeadPresenter;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;
import com.google.gson.Gson;

public class ProfessionalSongListHeadFragment extends BasePlayFragment implements PanelListener {

    private ProfessionalSongListHeadPresenter professionalPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the fragment stays on the bus for its whole
        // lifetime, not just while a view exists.
        FMBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_fragment, null, false);
        RelativeLayout rlContainer = view.findViewById(R.id.rl_container);
        initPresenter(rlContainer);
        return view;
    }

    /**
     * A start that names no source passes from -1, as UIUtils does.
     */
    public static ProfessionalSongListHeadFragment newInstance(int type, boolean isRecentPlayed,
                                                               SimpleProgramme simpleProgramme) {
        return newInstance(type, isRecentPlayed, simpleProgramme, -1);
    }

    public static ProfessionalSongListHeadFragment newInstance(int type,
                                                               boolean isRecentPlayed,
                                                               SimpleProgramme simpleProgramme,
                                                               int from) {
        ProfessionalSongListHeadFragment fragment = new ProfessionalSongListHeadFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        Gson gson = new Gson();
        // The programme is stored as a JSON string under "programme", and initPresenter parses it
        // back with Gson.
        String json = gson.toJson(simpleProgramme);
        bundle.putString("programme", json);
        // isRecentPlayed goes under the key "from_search".
        bundle.putBoolean("from_search", isRecentPlayed);
        // This is -1 when the three-argument overload is used.
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initPresenter(ViewGroup rlContainer) {
        // This expects the arguments written by newInstance; the presenter receives the full
        // bundle, not the parsed programme.
        Bundle bundle = getArguments();
        String gsonString = bundle.getString("programme");
        Gson gson = new Gson();
        SimpleProgramme simpleProgramme = gson.fromJson(gsonString, SimpleProgramme.class);
        professionalPresenter
                = new ProfessionalSongListHeadPresenter(getActivity(),
                bundle, activityListener, getFragmentManager());
        professionalPresenter.init();
        rlContainer.addView(professionalPresenter.getView());
    }

    @Override
    public void updateState(boolean isPlaying) {
        if (professionalPresenter == null) {
            return;
        }

    }

    @Override
    public void onPanelCollapsed() {
        // Collapse reaches the presenter as onPanelChanged(false), and expand below as
        // onPanelChanged(true).
        professionalPresenter.onPanelChanged(false);
    }

    @Override
    public void onPanelExpanded() {
        professionalPresenter.onPanelChanged(true);
    }


    /**
     * Called through FMBus after register. Only the download-completed id is handled; other events
     * are ignored.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FMBus.BusEvent e) {
        switch (e.eventId) {
            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                professionalPresenter.completedSongUpdate();
                break;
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
