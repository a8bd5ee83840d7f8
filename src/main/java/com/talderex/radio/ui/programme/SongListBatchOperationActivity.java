/*
 * Hosts the batch-edit screen for song lists: it reads the programmes and the user-made flag from
 * the launching intent and adds a SongsListBatchOperationFragment into the fragmentContainer view.
 */
package com.talderex.radio.ui.programme;

import android.content.Intent;
import android.os.Bundle;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.ui.BaseActivity;

import java.util.ArrayList;

public class SongListBatchOperationActivity extends BaseActivity {

  /**
   * Intent extra key for the programme list; the fragment reuses it as its own argument key.
   */
  public static final String BATCH_LIST = "batch_list";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_songs_to_list);

    // On recreation the fragment manager restores the fragment that was already added, so a new
    // one is added only on first creation.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      if (intent == null) {
        finish();
        return;
      }
      ArrayList<SimpleProgramme> songList = intent.getParcelableArrayListExtra(BATCH_LIST);
      // A missing is_user_make extra counts as false.
      boolean isUserMake = intent.getBooleanExtra("is_user_make",false);
      SongsListBatchOperationFragment songsListBatchOperationFragment = SongsListBatchOperationFragment.newInstance(songList, isUserMake);
      // commitAllowingStateLoss does not throw if the activity's state was already saved.
      getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, songsListBatchOperationFragment).commitAllowingStateLoss();
    }
  }
}
