/*
 * Hosts SelectSongsFragment for the BatchParams passed in the "batch_params" extra, and closes at
 * once when none arrives.
 */
package com.talderex.radio.ui.programme;

import android.content.Intent;
import android.os.Bundle;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.ui.BaseActivity;

/**
 * Picks songs for a batch operation (extra "batch_params") in SelectSongsFragment.
 */
public class SelectSongsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_songs_to_list);
        // Only on first creation; after recreation the fragment manager restores the fragment
        // already added, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            BatchParams params = intent == null ? null : intent.<BatchParams>getParcelableExtra("batch_params");
            // A missing intent or extra both end here, and the screen finishes empty.
            if (params == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, SelectSongsFragment.newInstance(params))
                    .commitAllowingStateLoss();
        }
    }
}
