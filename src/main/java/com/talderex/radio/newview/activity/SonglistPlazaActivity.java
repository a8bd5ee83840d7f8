/*
 * Opens the song-list plaza in a plain container. onCreate first reads the "has_mini" extra
 * through iniComponent, then sets the layout. On a fresh start it adds either the plaza fragment,
 * given the intent extras as arguments, or a SlidingFragment under the key "songlist_plaza". The
 * panel-slide callbacks are empty.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.SongListPlazaFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.MiscUtils;

public class SonglistPlazaActivity extends BasePlayActivity implements SlidingInterface {

    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is read before the branch below, so the extra decides which fragment is added.
        iniComponent(getIntent());
        setContentView(R.layout.container_activity);

        // Only a fresh start adds a fragment; a restore relies on the one the fragment manager
        // brings back.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rl_container, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rl_container, SlidingFragment.newInstance("songlist_plaza",
                                false, MiscUtils.getStatusBarHeight()))
                        .commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {
        if (null != intent) {
            // The extra defaults to false, so launches without it take the SlidingFragment branch.
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    @Override
    public Fragment buildUpFragment() {
        // The instance comes from the fragment's own getInstance, and its arguments are then
        // replaced with this intent's extras.
        SongListPlazaFragment fragment = SongListPlazaFragment.getInstance();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {

    }

    @Override
    public void onPanelExpanded(View panel) {

    }
}
