/*
 * Hosts the message list on first creation, chosen by the has_mini extra. Either a MessageFragment
 * is added directly, or a SlidingFragment tagged message, sized with the status bar height, is
 * added. The directly added fragment receives all intent extras as arguments. The panel callbacks
 * do nothing.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.MessageFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.MiscUtils;

public class MessageActivity extends BasePlayActivity implements SlidingInterface {
    private boolean hasMiniPlaybar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        // Read before the saved-state check, so hasMiniPlaybar is set on recreation too, although
        // only first creation uses it.
        iniComponent(getIntent());
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction().add(R.id.rl_container, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.rl_container,
                        SlidingFragment.newInstance("message", false, MiscUtils.getStatusBarHeight())).commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {
        // A null intent or an absent extra keeps the default false, which selects the sliding
        // host.
        if (intent != null) {
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }


    @Override
    public Fragment buildUpFragment() {
        MessageFragment messageListFragment = new MessageFragment();
        // Intent.getExtras returns null when the intent carries no extras, and the fragment is
        // then given null arguments.
        Bundle args = getIntent().getExtras();
        messageListFragment.setArguments(args);
        return messageListFragment;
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
