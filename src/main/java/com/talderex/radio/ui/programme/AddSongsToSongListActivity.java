/*
 * Hosts the add-songs-to-song-list screen, reading the target list id, the song ids and a
 * "has_mini" flag from the launching intent. On first creation that flag picks the fragment for
 * the container: the add-songs fragment itself when true, or a SlidingFragment tagged "addSongs"
 * otherwise. Panel collapse and expand callbacks are forwarded to the add-songs fragment once
 * buildUpFragment has handed it out.
 */
package com.talderex.radio.ui.programme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.PanelListener;

import java.util.ArrayList;

public class AddSongsToSongListActivity extends BasePlayActivity implements SlidingInterface {
    public static final String TARGET_SONGLIST_ID = "targetSongListId";
    public static final String FROM_SONGLIST_ID = "fromSongListId";
    public static final String SONGID_LIST = "songIdList";

    private boolean hasMiniPlaybar;
    private String songListId;
    private ArrayList<String> songIds;
    private PanelListener panelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_songs_to_list);

        initView(getIntent());
        // A restored instance already has its fragment re-added by the fragment manager, so adding
        // here again would stack a second copy.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer, buildUpFragment())
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer, SlidingFragment.newInstance("addSongs", false))
                        .commitAllowingStateLoss();
            }
        }
    }

    private void initView(Intent intent) {
        // With no intent the fields keep their defaults: no mini playbar, and null list id and
        // song ids.
        if (intent != null) {
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
            songListId = intent.getStringExtra(TARGET_SONGLIST_ID);
            songIds = intent.getStringArrayListExtra(SONGID_LIST);
        }
    }

    @Override
    public Fragment buildUpFragment() {
        Fragment f = AddSongsToSongListFragment.newInstance(songListId, songIds);
        // Kept as the PanelListener so the panel callbacks below can reach it; it stays null until
        // this method runs.
        panelListener = (AddSongsToSongListFragment) f;
        return f;
    }

    @Override
    public void onPanelSlide(View view, float v) {

    }

    @Override
    public void onPanelCollapsed(View view) {
        if (panelListener != null) {
            panelListener.onPanelCollapsed();
        }
    }

    @Override
    public void onPanelExpanded(View view) {
        if (panelListener != null) {
            panelListener.onPanelExpanded();
        }
    }
}
