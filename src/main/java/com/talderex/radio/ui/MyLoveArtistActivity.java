/*
 * Shows the followed-artists screen in rlContainer. The has_mini extra, read by iniComponent in
 * onCreate, chooses between a MyFollowArtistFragment from buildUpFragment and a SlidingFragment
 * tagged "like". The three panel callbacks have empty bodies, so panel state changes are not
 * passed to either fragment here.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.MyFollowArtistFragment;
import com.talderex.radio.utils.PanelListener;

/**
 * 我关注的艺人界面
 */

public class MyLoveArtistActivity extends BasePlayActivity
        implements SlidingInterface {
    private boolean hasMiniPlaybar;
    /**
     * 用于将状态改变事件传递到fragment上的监听器
     */
    private PanelListener panelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_love_artist);
        iniComponent(getIntent());

        // Adds a fragment only on first creation; after recreation the fragment manager restores
        // the earlier fragment into rlContainer.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, SlidingFragment.newInstance("like", false)).commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {

        if (intent != null) {
            // If the extra is absent it defaults to false, which selects the SlidingFragment.
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    @Override
    public Fragment buildUpFragment() {
        //被放大的播放条
        MyFollowArtistFragment fragment = new MyFollowArtistFragment();
        // The fragment receives all of the launching intent's extras as its arguments, has_mini
        // included.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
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
