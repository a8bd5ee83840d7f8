/*
 * Shows song detail through a SongDetailFatory, which builds the page into the rl_container layout
 * from a song id, an ssid, an action-bar flag and a source code passed as arguments. onCreateView
 * reads those arguments, creates the factory and calls startProducerView. refreshView points the
 * same factory at another song and runs startProducerView again instead of making a new fragment.
 * Metadata updates and back presses go to the factory's detailPresenter, so those methods rely on
 * onCreateView having run first.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.factory.SongDetailFatory;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.PanelListener;

public class SongDetailFragment extends BasePlayFragment implements PanelListener{

    /**
     * Values stored under key_intent_song_detail_from. onCreateView falls back to FROM_SONG_DETAIL
     * (0) when the key is absent.
     */
    public static final int FROM_SONG_DETAIL = 0;
    public static final int FROM_PLAY_DETAIL = 1;

    private RelativeLayout rlContainer;
    private SongDetailFatory songDetailFatory;

    public static SongDetailFragment newInstance() {
        return new SongDetailFragment();
    }

    public static SongDetailFragment newInstance(boolean showActionBar, String songId, String ssid, int comeFrom) {
        SongDetailFragment songDetailFragment = new SongDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_action_bar", showActionBar);
        args.putInt("key_intent_song_detail_from",comeFrom);
        args.putString("songId", songId);
        args.putString("ssid", ssid);
        songDetailFragment.setArguments(args);
        return songDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_song_detail_page, container, false);

        String songId = getArguments().getString("songId");
        String ssid = getArguments().getString("ssid");
        // Missing keys fall back to 0, which is FROM_SONG_DETAIL, and to showing the action bar.
        int isFrom = getArguments().getInt("key_intent_song_detail_from", 0);
        boolean show = getArguments().getBoolean("show_action_bar", true);
        rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
        songDetailFatory = new SongDetailFatory(rlContainer, songId,ssid, show, activityListener,isFrom);
        songDetailFatory.startProducerView();
        return view;
    }
    
    /**
     * Panel changes are accepted as a PanelListener but have no effect on this page.
     */
    @Override
    public void onPanelCollapsed() {
        
    }

    @Override
    public void onPanelExpanded() {
        
    }
    
    public void updateMeta(final String ssid, final String songId, final String picture, final boolean isFavorite, final boolean isLastSong) {
        songDetailFatory.detailPresenter.updateMeta(ssid, songId, picture,isFavorite,isLastSong);
    }

    /**
     * Reuses the existing factory: the new ids are set on it and the view is produced again with
     * the same container, flag and source.
     */
    public void refreshView(String ssid, String songId) {
        songDetailFatory.setRefreshDate(ssid, songId);
        songDetailFatory.startProducerView();
    }
    
    public void onBackPressed() {
        songDetailFatory.detailPresenter.onBackPressed();
    }
}
