/*
 * Hosts a sliding-panel screen for one song. On first creation it adds a SlidingFragment, which
 * calls buildUpFragment to get a SongDetailFragment whose arguments are this activity's intent
 * extras. Panel collapse and expand events are forwarded to that fragment through PanelListener,
 * and back presses and refresh requests go to it directly.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.SongDetailFragment;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.PanelListener;

public class SingleSongActivity extends BasePlayActivity implements SlidingInterface {
    private SongDetailFragment fragment;
    private PanelListener panelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_song);
        iniComponent(getIntent());
        // Only on first creation; after recreation the fragment manager restores the sliding
        // fragment, and adding it again would stack a second one. The status bar height is passed
        // as the panel's top margin.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction().add(R.id.rlContainer,
                    SlidingFragment.newInstance("singleSong",
                            false, MiscUtils.getStatusBarHeight())).commitAllowingStateLoss();
        }
    }

    public void iniComponent(Intent intent) {
    }

    @Override
    public Fragment buildUpFragment() {
        // Called by SlidingFragment while it sets up its view. The result is kept both as fragment
        // and as panelListener.
        fragment = SongDetailFragment.newInstance();
        fragment.setArguments(getIntent().getExtras());
        panelListener = fragment;
        return fragment;
    }

    @Override
    public void onPanelSlide(View view, float v) {

    }

    @Override
    public void onPanelCollapsed(View view) {
        // panelListener stays null until buildUpFragment has run.
        if (panelListener != null) {
            panelListener.onPanelCollapsed();
        }
    }

    @Override
    public void onPanelExpanded(View view) {
        if (panelListener != null) {
            panelListener.onPanelExpanded();
        }
    }

    /**
     * Requires buildUpFragment to have run first, because fragment is assigned only there.
     */
    public void refreshView(String type, String songId) {
        fragment.refreshView(type, songId);
    }

    @Override
    public void onBackPressed() {
        // Back handling goes entirely to the detail fragment, and the default activity back
        // behaviour is not called here.
        fragment.onBackPressed();
    }


}
