/*
 * Opens the batch-add screen for a set of song ids. On first creation it reads the target list id
 * and the song ids from the intent and places a BatchOperateAddFragment in the container. It
 * finishes at once when the intent is missing or the id list is null or empty.
 */
package com.talderex.radio.ui.programme;

import android.content.Intent;
import android.os.Bundle;

import com.talderex.radio.R;
import com.talderex.radio.ui.BaseActivity;

import java.util.ArrayList;

public class BatchOperateAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_songs_to_list);

        // Skipped on recreation, because the fragment manager restores the fragment that was
        // already added.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }

            String songListId = intent.getStringExtra(AddSongsToSongListActivity.TARGET_SONGLIST_ID);
            ArrayList<String> songIds = intent.getStringArrayListExtra(AddSongsToSongListActivity.SONGID_LIST);
            if (songIds == null || songIds.isEmpty()) {
                finish();
                return;
            }
            BatchOperateAddFragment fragment = BatchOperateAddFragment.newInstance(songListId, songIds);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
