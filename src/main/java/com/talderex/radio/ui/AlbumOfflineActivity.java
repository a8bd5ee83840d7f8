/*
 * Hosts the offline album screen, using the "has_mini" Intent extra to choose between adding an
 * AlbumOfflineFragment directly and adding a SlidingFragment tagged "album". The offline fragment
 * becomes the PanelListener for collapse and expand events. Slide events are ignored, so the
 * status bar is left as it is.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.fragment.album.AlbumOfflineFragment;
import com.talderex.radio.utils.PanelListener;

public class AlbumOfflineActivity extends BasePlayActivity implements SlidingInterface {

    private PanelListener panelListener;
    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_offline);
        iniComponent(getIntent());

        if (savedInstanceState == null) {
            // If has_mini is true, the fragment is added directly and wired as the panel listener;
            // if it is false or absent, the sliding container is added and panelListener stays
            // null here.
            if(hasMiniPlaybar){
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().add(
                        R.id.rlContainer
                        , SlidingFragment.newInstance("album",false))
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
        AlbumOfflineFragment fragment = AlbumOfflineFragment.newInstance();
        // The launch extras are passed through unchanged; getExtras may be null when the Intent
        // carries none.
        fragment.setArguments(getIntent().getExtras());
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
}
