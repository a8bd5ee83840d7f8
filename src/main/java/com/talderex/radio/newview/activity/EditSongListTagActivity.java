/*
 * Opens the song-list tag editor either directly or inside a sliding panel host, picked by the
 * has_mini intent extra, which is read before the layout is set. When has_mini is true, the
 * fragment from buildUpFragment goes straight into the container. Otherwise a SlidingFragment
 * tagged editor_home, sized with the status bar height, is added instead. The panel callbacks do
 * nothing here.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.EditSongListTagFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.MiscUtils;

public class EditSongListTagActivity extends BasePlayActivity implements SlidingInterface  {

    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        iniComponent(intent);
        setContentView(R.layout.container_activity);

        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction().add(R.id.rl_container, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rl_container, SlidingFragment.newInstance("editor_home", false, MiscUtils.getStatusBarHeight()))
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * A null intent or a missing extra leaves hasMiniPlaybar false, which selects the sliding
     * host.
     */
    public void iniComponent(Intent intent) {
        if (intent != null) {
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }



    @Override
    public Fragment buildUpFragment() {
        // No intent extras are passed to the fragment, unlike the hosts that call setArguments.
        return EditSongListTagFragment.getInstance();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelExpanded(View panel) {

    }

    @Override
    public void onPanelCollapsed(View panel) {

    }
}
