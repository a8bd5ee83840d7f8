/*
 * Hosts the history list screen inside rlContainer. onCreate reads the has_mini extra through
 * iniComponent before it picks a fragment: with the flag set it adds the MyHistoryFragment made by
 * buildUpFragment, otherwise a SlidingFragment tagged "myHistory". Panel collapse and expand
 * callbacks go to the last fragment buildUpFragment produced, which is held as panelListener.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.MyHistoryFragment;
import com.talderex.radio.utils.PanelListener;

/**
 * 我喜欢的历史界面
 */

public class MyHistoryActivity extends BasePlayActivity
        implements SlidingInterface {
    private PanelListener panelListener;
    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fav);
        // The extra must be read before the savedInstanceState check, because hasMiniPlaybar
        // decides which fragment gets added.
        iniComponent(getIntent());

        // Adding only on first creation avoids stacking a second fragment on top of the one the
        // fragment manager restores after recreation.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, SlidingFragment.newInstance("myHistory", false)).commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {
        if (intent != null) {
            // A missing extra or a null intent leaves the flag false, so the SlidingFragment path
            // is taken.
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    @Override
    public Fragment buildUpFragment() {
        //被放大的播放条
        MyHistoryFragment fragment = new MyHistoryFragment();
        // The launching intent's extras, including has_mini, become the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        // Keeping the fragment as panelListener lets the panel callbacks reach it; until this
        // runs, both callbacks do nothing.
        panelListener = fragment;
        return fragment;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {


    }

    @Override
    public void onPanelCollapsed(View panel) {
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
