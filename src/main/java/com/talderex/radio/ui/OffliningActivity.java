/*
 * Hosts the offlining screen. On first creation only, it adds a SlidingFragment to rlContainer;
 * after recreation the restored fragment is kept. buildUpFragment returns a new OffliningFragment
 * on each call, and the three panel callbacks do nothing here.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.fragment.offline.OffliningFragment;

public class OffliningActivity extends BasePlayActivity implements SlidingInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offlining);
        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            iniComponent();
        }
    }

    private void iniComponent() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rlContainer, SlidingFragment.newInstance("offliningFragment", false))
                .commitAllowingStateLoss();
    }

    /**
     * Returns a fresh OffliningFragment on each call; the activity keeps no reference to it.
     */
    @Override
    public Fragment buildUpFragment() {
        return new OffliningFragment();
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
