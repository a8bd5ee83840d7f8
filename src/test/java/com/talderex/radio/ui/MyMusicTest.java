package com.talderex.radio.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The user's own pages: the play history lists the songs played, the favourites what the user collected. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyMusicTest {

    private FMApp app;
    private FragmentActivity host;

    @Before
    public void start() throws Exception {
        app = Jobs.start();
        Jobs.signIn(app, "fan");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void historyListsThePlayedSong() throws Exception {
        // the player reports the end of a song with the next playlist request
        app.getFmApi().getPlaylist("e", "1003", 0, 8, 128, 128, "", "", "");
        UIUtils.startMyHistoryActivity(host, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Quiet Sky | Ada Reed"));
    }

    @Test
    public void favouritesListTheCollectedAlbumAndSongList() throws Exception {
        app.getFmApi().collectAlbum("2001");
        app.getFmApi().collectProgramme("1");
        UIUtils.startMyFavActivity(host, 0, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Favourite albums | Paper Sessions | Ada Reed"));
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Favourite song lists | Count programme: 1 | Rainy Day"));
    }
}
