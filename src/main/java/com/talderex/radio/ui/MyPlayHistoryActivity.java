/*
 * Shows the play history screen and reuses the followed-artists layout. onCreate reads has_mini
 * through iniComponent. On first creation it then adds either the MyPlayHistoryFragment from
 * buildUpFragment or a SlidingFragment tagged "play_history" into rlContainer. The built fragment
 * is kept as panelListener, so panel collapse and expand are passed on to it, while slide offsets
 * are ignored.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.fragment.playhistory.MyPlayHistoryFragment;
import com.talderex.radio.utils.PanelListener;

/**
 * 播放历史界面
 */

public class MyPlayHistoryActivity extends BasePlayActivity
        implements SlidingInterface {
    private PanelListener panelListener;//用于将状态改变事件传递到fragment上的监听器
    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shared with the followed-artists screen, so it must keep an rlContainer
        // view for the transactions below.
        setContentView(R.layout.activity_my_love_artist);
        iniComponent(getIntent());
        // Adds a fragment only when there is no saved state, so a recreated activity keeps its
        // restored fragment and does not stack another on it.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, SlidingFragment.newInstance("play_history", false)).commitAllowingStateLoss();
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
        //被放大的播放条

        MyPlayHistoryFragment fragment = MyPlayHistoryFragment.newInstance();
        // The launching intent's extras, including has_mini, become the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        // Before this assignment panelListener is null, and the collapse and expand callbacks do
        // nothing.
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
