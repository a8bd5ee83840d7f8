/*
 * Hosts the shared-songs list inside the playback activity and forwards sliding-panel events to
 * it. On a fresh start the intent extra "has_mini" picks between adding MySharedSongsFragment
 * directly and adding a SlidingFragment keyed "shared_songs". After a restore the fragment manager
 * brings back whichever was added. Collapse and expand events reach the list fragment through
 * panelListener, which is set only when buildUpFragment builds the fragment.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.MySharedSongsFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.PanelListener;

public class MySharedSongsActivity extends BasePlayActivity implements SlidingInterface {

    private PanelListener panelListener;
    /**
     * Stays false when the extra is absent or the intent is null, which selects the
     * SlidingFragment branch.
     */
    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shared_songs);
        iniComponent(getIntent());
        // Skipped on recreation so that the restored fragment does not get a second copy stacked
        // on it in rlContainer.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer,
                                SlidingFragment.newInstance("shared_songs", false))
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Reads only "has_mini" and must run before onCreate chooses the fragment.
     */
    public void iniComponent(Intent intent) {
        if (intent != null) {
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    /**
     * Creates the list fragment, gives it every intent extra as its arguments, and keeps it as
     * panelListener so that later panel events reach it.
     */
    @Override
    public Fragment buildUpFragment() {
        MySharedSongsFragment f = MySharedSongsFragment.newInstance();
        f.setArguments(getIntent().getExtras());
        panelListener = f;
        return f;
    }

    /**
     * Slide progress is ignored; only the collapsed and expanded end states are forwarded.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {
        // panelListener is null until buildUpFragment has run, and events that arrive before then
        // are dropped.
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
}
