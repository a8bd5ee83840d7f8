package com.talderex.radio.ui;

import android.os.Bundle;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.UserSongListFragment;

public class UserSongListActivity extends BasePlayActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_song);
        // The activity's intent extras become the fragment's arguments unchanged. It is added to
        // rlContainer without a tag.
        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            UserSongListFragment fragment = new UserSongListFragment();
            fragment.setArguments(getIntent().getExtras());
            this.getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, fragment).commitAllowingStateLoss();
        }
    }
}
