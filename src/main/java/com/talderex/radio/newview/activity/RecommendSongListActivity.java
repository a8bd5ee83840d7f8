/*
 * Hosts the recommended song list by placing one RecommendSongListFragment in the layout's
 * container and passing it the launching intent's extras. The panel-slide callbacks required by
 * SlidingInterface have empty bodies here.
 */
package com.talderex.radio.newview.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.RecommendSongListFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingInterface;

public class RecommendSongListActivity extends BasePlayActivity implements SlidingInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        // Adds the fragment only on a fresh start. After a restore the fragment manager brings
        // back the old fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    public Fragment buildUpFragment() {
        RecommendSongListFragment fragment = new RecommendSongListFragment();
        // Hands the launching intent's extras straight to the fragment as its arguments. A null
        // extras bundle simply gives the fragment no arguments.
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
