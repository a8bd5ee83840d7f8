package com.talderex.radio.newview.activity;

import android.os.Bundle;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.ImportSongListFragment;
import com.talderex.radio.ui.BasePlayActivity;

public class ImportSongListActivity extends BasePlayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        // All intent extras become the fragment's arguments. The fragment is added only on the
        // first onCreate; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            ImportSongListFragment importSongListFragment = new ImportSongListFragment();
            Bundle args = getIntent().getExtras();
            importSongListFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.rl_container, importSongListFragment).commitAllowingStateLoss();
        }
    }
}
