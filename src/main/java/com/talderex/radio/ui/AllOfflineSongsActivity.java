/*
 * Shows the offline song list inside a SlidingFragment tagged "AllOfflineSongsFragment", which is
 * added on first creation. buildUpFragment creates the list fragment with a single "type" argument
 * copied from the Intent and keeps that fragment as the PanelListener for collapse and expand
 * events.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.fragment.offline.AllOfflineSongsFragment;
import com.talderex.radio.utils.PanelListener;

public class AllOfflineSongsActivity extends BasePlayActivity implements SlidingInterface {

    private PanelListener panelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_offline_songs);
        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            iniComponent();
        }
    }

    private void iniComponent() {
        getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, SlidingFragment.newInstance("AllOfflineSongsFragment", false)).commitAllowingStateLoss();
    }

    public Fragment buildUpFragment() {
        AllOfflineSongsFragment fragment = new AllOfflineSongsFragment();
        Bundle bundle = new Bundle();
        // A missing extra falls back to TYPE_ALL_SONG (0); any other value is passed on without
        // being checked against the three constants below.
        int type = getIntent().getIntExtra("type", TYPE_ALL_SONG);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        // Until this runs, panelListener is null and panel events are ignored.
        panelListener = fragment;
        return fragment;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {
        if(panelListener!=null)
            panelListener.onPanelCollapsed();
    }

    @Override
    public void onPanelExpanded(View panel) {
        if(panelListener!=null)
            panelListener.onPanelExpanded();
    }

    /**
     * Values for the "type" argument: 0 for all songs, 1 for red-heart songs and 2 for shared
     * songs.
     */
    public static final int TYPE_ALL_SONG = 0;
    public static final int TYPE_RED_HEART_SONG = 1;
    public static final int TYPE_SHARE_SONG = 2;
}
