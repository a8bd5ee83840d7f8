/*
 * Hosts RedHeartFragment inside a SlidingFragment, which is added to rlContainer on first creation
 * only. buildUpFragment creates the fragment with newInstance(true) and keeps it as a
 * PanelListener. Panel collapse and expand events are then forwarded to it, and slide events are
 * ignored.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartFragment;
import com.talderex.radio.utils.PanelListener;

public class RedHeartActivity extends BasePlayActivity implements SlidingInterface {
    /**
     * Set only in buildUpFragment; while it is null, panel events are dropped.
     */
    private PanelListener panelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_heart);
        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            iniComponent();
        }
    }

    private void iniComponent() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rlContainer, SlidingFragment.newInstance("RedHeartFragment", false)).commitAllowingStateLoss();
    }

    @Override
    public Fragment buildUpFragment() {
        // Stored through its PanelListener type and cast back to Fragment for the caller.
        panelListener = RedHeartFragment.newInstance(true);
        return (Fragment) panelListener;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {
        if (panelListener != null)
            panelListener.onPanelCollapsed();
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (panelListener != null)
            panelListener.onPanelExpanded();
    }
}
