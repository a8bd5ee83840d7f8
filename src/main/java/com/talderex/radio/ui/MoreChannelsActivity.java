/*
 * Shows the channel discovery list above the player panel. A SlidingFragment is added on first
 * creation, and buildUpFragment returns a new DiscoverChannelFragment. The panel callbacks do
 * nothing, since no listener is kept.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.fragment.main.mhz.DiscoverChannelFragment;
import com.talderex.radio.utils.MiscUtils;

/**
 * All the channels to discover ("more channels" of the MHz page), above the player panel.
 */
public class MoreChannelsActivity extends BasePlayActivity implements SlidingInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_song);
        // Skipped when restoring, since the fragment manager brings the SlidingFragment back by
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.rlContainer,
                    SlidingFragment.newInstance("moreChannels", false, MiscUtils.getStatusBarHeight()))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public Fragment buildUpFragment() {
        // A new fragment on each call; the intent's extras are not passed on.
        return DiscoverChannelFragment.newInstance();
    }

    @Override
    public void onPanelSlide(View view, float v) {
    }

    @Override
    public void onPanelCollapsed(View view) {
    }

    @Override
    public void onPanelExpanded(View view) {
    }
}
