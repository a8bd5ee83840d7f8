/*
 * Hosts a TempSongListFragment that receives the launching intent's extras as its arguments, and
 * adds it to the container only on first creation.
 */
package com.talderex.radio.newview.activity;

import android.os.Bundle;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.TempSongListFragment;
import com.talderex.radio.ui.BasePlayActivity;

public class TempSongListActivity extends BasePlayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_song_list);
        // A new fragment is built on every create, but on restore it is never added and is simply
        // discarded.
        TempSongListFragment fragment = new TempSongListFragment();
        fragment.setArguments(getIntent().getExtras());

        // Runs on first creation only; a restore keeps the existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rlContainer, fragment)
                    .commitAllowingStateLoss();
        }
    }

}
