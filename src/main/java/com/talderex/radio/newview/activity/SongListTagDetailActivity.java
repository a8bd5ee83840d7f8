/*
 * Opens the detail screen for one song-list tag in a plain container. On a fresh start it adds
 * either a detail fragment built for the tag passed under KEY_TAG, or a SlidingFragment under the
 * key "songlistTagDetail", depending on hasMiniPlaybar. The flag starts false and changes only
 * through iniComponent, from the "has_mini" extra. The slide callbacks have empty bodies.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.SongListTagDetailFragment;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.MiscUtils;

public class SongListTagDetailActivity extends BasePlayActivity implements SlidingInterface {

    /**
     * Intent extra key for the serialized SongListTag that buildUpFragment reads.
     */
    public static final String KEY_TAG = "key_tag";

    /**
     * Read only in onCreate to pick the fragment. It keeps its default false unless iniComponent
     * is called beforehand.
     */
    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);

        // Skipped on restore, because the fragment manager already re-adds the saved fragment.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rl_container, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rl_container, SlidingFragment.newInstance("songlistTagDetail"
                                , false, MiscUtils.getStatusBarHeight()))
                        .commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {
        if (null != intent) {
            // An intent without the extra gives false; a null intent leaves the flag as it was.
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    @Override
    public Fragment buildUpFragment() {
        // The tag comes back from the intent by its Serializable form. A missing extra yields
        // null, which is passed to the fragment factory unchanged.
        SongListTag mTag = (SongListTag) getIntent().getSerializableExtra(KEY_TAG);
        return SongListTagDetailFragment.newInstance(mTag);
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
