/*
 * Shows the banned-songs screen in R.id.rlContainer. The has_mini extra decides the content: with
 * it, a MyBanSongsFragment is added directly; without it, a SlidingFragment keyed ban_songs is
 * added instead. Panel collapse and expand events are forwarded to the fragment built by
 * buildUpFragment.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.fragment.bansongs.MyBanSongsFragment;
import com.talderex.radio.utils.PanelListener;

public class MyBanSongsActivity extends BasePlayActivity implements SlidingInterface {
    private PanelListener panelListener;
    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ban_songs);
        iniComponent(getIntent());
        // The fragment is added only on first creation; after a restore the fragment manager
        // brings back the earlier one.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, buildUpFragment())
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, SlidingFragment.newInstance("ban_songs", false))
                        .commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {
        if (intent != null) {
            // has_mini defaults to false, so an intent without it gets the SlidingFragment path.
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // null implements
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // panelListener is set only inside buildUpFragment, so panel events before that call are
        // dropped.
        if (panelListener != null) {
            panelListener.onPanelCollapsed();
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (panelListener != null) {
            panelListener.onPanelExpanded();
        }
    }

    @Override
    public Fragment buildUpFragment() {
        MyBanSongsFragment fragment = MyBanSongsFragment.newInstance(true);
        // The fragment is kept as the PanelListener to which onPanelCollapsed and onPanelExpanded
        // are forwarded.
        panelListener = fragment;
        return fragment;
    }
}
