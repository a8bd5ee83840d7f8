/*
 * Shows a CreateOutSongListFragment in the shared container layout and gives it all of the
 * launching intent's extras as its arguments.
 */
package com.talderex.radio.newview.activity;

import android.os.Bundle;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.CreateOutSongListFragment;
import com.talderex.radio.ui.BasePlayActivity;

public class CreateOutsideSongListActivity extends BasePlayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        // After recreation the fragment manager restores the existing fragment, so returning here
        // keeps a second copy from being added.
        if (savedInstanceState != null) return;
        CreateOutSongListFragment createOutSongListFragment = new CreateOutSongListFragment();
        Bundle args = getIntent().getExtras();
        createOutSongListFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.rl_container, createOutSongListFragment).commitAllowingStateLoss();
    }
}
