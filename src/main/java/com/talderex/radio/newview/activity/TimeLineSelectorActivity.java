/*
 * Hosts the timeline selector and uses the same layout as the other timeline screens. onCreate
 * reads the "has_mini" extra through iniComponent and, on a fresh start, adds either a
 * TimeLineSelectorFragment given the intent extras or a SlidingFragment under the key
 * "timeline_selector". During panel slides the status bar turns white only at an offset of exactly
 * 1 and transparent otherwise. The collapse and expand callbacks are empty.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.TimeLineSelectorFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.MiscUtils;

public class TimeLineSelectorActivity extends BasePlayActivity implements SlidingInterface {
    /**
     * Decides which fragment a fresh start adds; it stays false unless the intent's "has_mini"
     * extra is true.
     */
    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_line);
        iniComponent(getIntent());
        // No fragment is added on restore, since the fragment manager restores the earlier one
        // into the container.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, SlidingFragment.newInstance("timeline_selector",
                                false, MiscUtils.getStatusBarHeight()))
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public Fragment buildUpFragment() {
        TimeLineSelectorFragment fragment = new TimeLineSelectorFragment();
        // The intent extras are passed whole as the selector fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public void iniComponent(Intent intent) {
        if (null != intent) {
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // A float equality test: 1.0 gives white, and every smaller offset, including values close
        // to 1, gives transparent.
        if (slideOffset == 1) {
            setStatusBarColor(Color.WHITE);
        } else {
            setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void setStatusBarColor(int color) {
        // Guarded by API level because the window status bar color setter is unavailable before
        // Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void onPanelCollapsed(View panel) {

    }

    @Override
    public void onPanelExpanded(View panel) {

    }
}
