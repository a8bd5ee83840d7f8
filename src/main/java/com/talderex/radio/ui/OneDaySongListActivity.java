/*
 * Hosts a one-day song list inside a SlidingFragment, which is added to rlContainer on first
 * creation only. The publish date comes from the "key_bundle_pub_date" intent extra and goes to
 * OneDaySongListFragment.newInstance when buildUpFragment runs. The panel callbacks are empty.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.OneDaySongListFragment;

public class OneDaySongListActivity extends BasePlayActivity implements SlidingInterface {

    /**
     * Starts empty. onCreate overwrites it with the intent extra, which is null when the extra is
     * missing.
     */
    private String pubDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_day_song_list);
        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            iniComponent();
        }

        pubDate = getIntent().getStringExtra("key_bundle_pub_date");
    }

    private void iniComponent() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rlContainer, SlidingFragment.newInstance("OneDaySongListFragment", false))
                .commitAllowingStateLoss();
    }

    /**
     * Uses pubDate as it stands at the moment of the call.
     */
    @Override
    public Fragment buildUpFragment() {
        return OneDaySongListFragment.newInstance(pubDate);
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
