/*
 * Shows the user's fans list in its own activity_my_fans layout, on first creation only. It uses a
 * MyFansFragment with the intent extras as arguments when has_mini is true, and otherwise a
 * SlidingFragment tagged myFans. The panel callbacks do nothing.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.MyFansFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;

public class MyFansActivity extends BasePlayActivity implements SlidingInterface {

    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);
        iniComponent(getIntent());
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
            } else {
                // This overload is called without a status bar height, unlike the hosts that pass
                // MiscUtils.getStatusBarHeight.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, SlidingFragment.newInstance("myFans", false)).commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {
        // A null intent or an absent extra keeps hasMiniPlaybar false.
        if (intent != null) {
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    @Override
    public Fragment buildUpFragment() {
        MyFansFragment myFollowUserFragment = new MyFansFragment();
        // All extras from the launching intent become the fragment's arguments; they are null when
        // the intent has none.
        Bundle args = getIntent().getExtras();
        myFollowUserFragment.setArguments(args);
        return myFollowUserFragment;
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
