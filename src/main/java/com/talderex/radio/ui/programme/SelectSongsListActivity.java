/*
 * Opens the song list selection screen by passing the intent's BatchParams to a
 * SelectSongsListFragment. It closes at once when the intent or params are missing, or when the
 * params carry an empty listId.
 */
package com.talderex.radio.ui.programme;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.ui.BaseActivity;

public class SelectSongsListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_songs_to_list);
        // Runs only on first creation; after recreation the fragment manager restores the
        // fragment, so the checks and the add are skipped.
        if (savedInstanceState == null) {

            final Intent intent = getIntent();
            if (intent == null) {
                this.finish();
                return;
            }
            BatchParams params = intent.getParcelableExtra("batch_params");
            if (params == null || TextUtils.isEmpty(params.listId)) {
                finish();
                return;
            }


            SelectSongsListFragment selectSongsListFragment = SelectSongsListFragment.newInstance(params);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, selectSongsListFragment)
                    .commitAllowingStateLoss();
        }


    }
}
