/*
 * Hosts SongRelatedFragment for the song whose sid comes in the EXTRA_SID extra, titled with the
 * related-song string.
 */
package com.talderex.radio.ui.song;

import android.os.Bundle;

import com.talderex.radio.R;
import com.talderex.radio.ui.BaseActivity;

/**
 * The songs related to one song (extras "com.talderex.radio.extra_key" ssid and
 * "com.talderex.radio.extra_key_1" sid), shown by SongRelatedFragment.
 */
public class SongRelated extends BaseActivity {
    public static final String EXTRA_SID = "com.talderex.radio.extra_key_1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_related);
        // Adds the fragment only on first creation, since the fragment manager restores it after
        // recreation.
        if (savedInstanceState == null) {
            // A missing extra passes a null sid to the fragment.
            String sid = getIntent().getStringExtra(EXTRA_SID);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rlContainer, SongRelatedFragment.newInstance(sid, getString(R.string.search_related_song)))
                    .commitAllowingStateLoss();
        }
    }
}
