/*
 * Shows an artist's cosmos page above the player panel. On first creation it adds a
 * SlidingFragment, and its buildUpFragment makes the CosmosFragment that receives the intent's
 * extras. That fragment is kept as the panel listener, so collapsing or expanding the panel is
 * forwarded to it.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.fragment.main.cosmos.CosmosFragment;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.PanelListener;

/**
 * The cosmos page of an artist (extra "extra_key_artist_id"), CosmosFragment above the player
 * panel. Its web page plays MHz through this activity (CosmosEventDispatcher).
 */
public class CosmosActivity extends BasePlayActivity implements SlidingInterface {
    /**
     * Set only in buildUpFragment. Until then it is null and the panel callbacks skip forwarding.
     */
    private PanelListener panelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_song);
        // After a re-creation the fragment manager restores the SlidingFragment itself, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.rlContainer,
                    SlidingFragment.newInstance("cosmos", false, MiscUtils.getStatusBarHeight()))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public Fragment buildUpFragment() {
        CosmosFragment fragment = CosmosFragment.newInstance();
        fragment.setArguments(getIntent().getExtras());
        panelListener = fragment;
        return fragment;
    }

    @Override
    public void onPanelSlide(View view, float v) {
    }

    @Override
    public void onPanelCollapsed(View view) {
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
}
