/*
 * Shows the followed-user list from MyFollowUserFragment. It is added directly when has_mini is
 * true, or inside a SlidingFragment otherwise. As the panel slides, the status bar switches
 * between white and transparent. The fragment is added on first creation only.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.MyFollowUserFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.MiscUtils;

public class MyFollowEditorActivity extends BasePlayActivity implements SlidingInterface {

    private boolean hasMiniPlaybar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        iniComponent(getIntent());
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction().add(R.id.rl_container, buildUpFragment()).commitAllowingStateLoss();
            } else {
                // The sliding host reuses the editor_home tag and the status bar height, as
                // EditorHomeActivity does.
                getSupportFragmentManager().beginTransaction().add(R.id.rl_container,
                        SlidingFragment.newInstance("editor_home", false, MiscUtils.getStatusBarHeight())).commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {
        if (intent != null) {
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    @Override
    public Fragment buildUpFragment() {
        // setArguments then replaces any arguments newInstance(false) may have stored with the
        // launching intent's extras.
        MyFollowUserFragment myFollowUserFragment = MyFollowUserFragment.newInstance(false);
        Bundle args = getIntent().getExtras();
        myFollowUserFragment.setArguments(args);
        return myFollowUserFragment;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // White only at an offset of exactly 1 (fully open); every other offset makes the bar
        // transparent.
        if (slideOffset == 1) {
            setStatusBarColor(Color.WHITE);
        } else {
            setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void setStatusBarColor(int color) {
        // Skipped below API 21 (Lollipop), where Window.setStatusBarColor does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
    }

    @Override
    public void onPanelCollapsed(View panel) {

    }
}
