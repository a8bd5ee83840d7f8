/*
 * Hosts the artist detail screen, using the "has_mini" boolean extra to decide whether to add an
 * ArtistDetailFragment directly or a SlidingFragment tagged "artist" that is given the status bar
 * height. The detail fragment, when built, also serves as the PanelListener for panel collapse and
 * expand. Panel slides set the status bar white when the panel is fully open and transparent
 * otherwise.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.ArtistDetailFragment;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.PanelListener;

public class ArtistActivity extends BasePlayActivity implements SlidingInterface{

    private boolean hasMiniPlaybar;
    private PanelListener panelListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist);
        iniComponent(getIntent());
        // This is skipped on recreation, because the fragment manager then restores the fragment
        // added earlier.
        if (savedInstanceState == null) {
            if(hasMiniPlaybar){
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().add(
                        R.id.rlContainer
                        , SlidingFragment.newInstance("artist",false, MiscUtils.getStatusBarHeight()))
                        .commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {
        if(intent != null){
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    public Fragment buildUpFragment() {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        // The detail fragment receives the launch extras as they are, which may be null if the
        // Intent has none.
        fragment.setArguments(getIntent().getExtras());
        panelListener = fragment;
        return fragment;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Only an offset of exactly 1.0 counts as open; every other offset makes the status bar
        // transparent.
        if(slideOffset == 1.0f)
            setStatusBarColor(Color.WHITE);
        else
            setStatusBarColor(Color.TRANSPARENT);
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

    private void setStatusBarColor(int color){
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(color);
        }
    }
}
