/*
 * Shows a single SlidingFragment in the sliding_fragment container and meets SlidingInterface with
 * a plain empty Fragment and panel callbacks that do nothing.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.talderex.radio.R;

public class SinglePlayActivity extends BasePlayActivity implements SlidingInterface{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_play);
        // Runs after setContentView, so R.id.sliding_fragment already exists for the replace
        // transaction.
        iniComponent();
    }

    private void iniComponent() {
        FragmentManager mFragmentManager= getSupportFragmentManager();
        // The arguments are passed to SlidingFragment as they stand; their meaning is defined
        // there.
        SlidingFragment slidingFragment = SlidingFragment.newInstance("SinglePlayActivity", true, true, 0);
        mFragmentManager.beginTransaction().replace(R.id.sliding_fragment, slidingFragment).commit();
    }

    @Override
    public Fragment buildUpFragment() {
        return new Fragment();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View view) {

    }

    @Override
    public void onPanelExpanded(View view) {

    }
}
