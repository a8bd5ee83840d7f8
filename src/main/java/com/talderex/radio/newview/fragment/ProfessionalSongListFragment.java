/*
 * Shows a programme's song list inside a play-aware fragment. getInstance stores the list type and
 * a flag in the arguments. onCreateView builds a ProfessionalSongListPresenter from them plus
 * activityListener and vgContainer, then adds its view. Callers then give it a programme through
 * setProgramme, which also runs init, or through refreshProgramme, which replaces the adapter
 * data. Playback callbacks go on to the presenter once it exists and are dropped before that.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.presenter.ProfessionalSongListPresenter;
import com.talderex.radio.ui.BasePlayFragment;

import java.util.List;

public class ProfessionalSongListFragment extends BasePlayFragment {

    private ProfessionalSongListPresenter presenter;
    private ViewGroup vgContainer;

    public static ProfessionalSongListFragment getInstance(int type, boolean isRecentPlayed) {
        ProfessionalSongListFragment fragment = new ProfessionalSongListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // isRecentPlayed is stored under "from_search", and onCreateView reads it back from that
        // same key.
        bundle.putBoolean("from_search", isRecentPlayed);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup c, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With no arguments the presenter gets type 0 and a false flag.
        int type = 0;
        boolean isRecentPlayed = false;
        if (args != null) {
            type = args.getInt("type");
            isRecentPlayed = args.getBoolean("from_search", false);
        }
        View layout = inflater.inflate(R.layout.container_fragment, null, false);
        RelativeLayout relativeLayout = layout.findViewById(R.id.rl_container);
        presenter = new ProfessionalSongListPresenter(getContext(), type, isRecentPlayed,
                activityListener);
        // vgContainer is read only here, so setVgContainer must be called before the view is
        // created; later calls never reach the presenter.
        presenter.setVgContainer(vgContainer);
        relativeLayout.addView(presenter.getView());
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateMeta(String sid, String sha1, String url, boolean completed, boolean withActionBar) {
        // The presenter is null until onCreateView, so an update that arrives first is dropped.
        if (presenter == null) {
            return;
        }
        presenter.updateMeta(sid, sha1, url, completed, withActionBar);
    }

    @Override
    public void updateState(boolean isPlaying) {
        if (presenter == null) {
            return;
        }
        presenter.updateState(isPlaying);
    }

    @Override
    public void updateServiceConnected() {
        if (presenter == null) {
            return;
        }
        presenter.updateServiceConnected();
    }

    @Override
    public void updateServiceDisconnected() {
        if (presenter == null) {
            return;
        }
        presenter.updateServiceDisconnected();
    }

    public void setVgContainer(ViewGroup vgContainer) {
        this.vgContainer = vgContainer;
    }

    /**
     * presenter exists only after onCreateView, so this and the methods below need the view to be
     * created first.
     */
    public void setProgramme(Programme programme) {
        presenter.setProgramme(programme);
        presenter.init();
    }

    /**
     * Sets the programme and replaces the adapter's data with its songs without running init
     * again.
     */
    public void refreshProgramme(Programme programme) {
        presenter.setProgramme(programme);
        presenter.adapter.setData(programme.songs);
    }

    public void refreshData() {
        // With no adapter there is nothing to notify, so the call does nothing.
        if (presenter.adapter == null) {
            return;
        }
        presenter.adapter.notifyDataSetChanged();
    }

    public List<OfflineSong> getAdapterData() {
        // Returns null when either the adapter or its data is missing, so callers must check for
        // null.
        if (presenter.adapter == null || presenter.adapter.getData() == null) {
            return null;
        }
        return presenter.adapter.getData();
    }
}
