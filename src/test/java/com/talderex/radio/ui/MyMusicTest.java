package com.talderex.radio.ui;

import static org.junit.Assert.assertTrue;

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

/** The user's own pages: the play history lists and counts the songs played, the favourites what the user collected, the messages the user's. */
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
        assertTrue(Jobs.shown(page).contains("已听 1 首歌曲"));
    }

    @Test
    public void messagesListTheUsersMessage() throws Exception {
        UIUtils.startMessageActivity(host);
        Activity page = Jobs.open(host);
        // a row for the message (the adapter draws every message with the same sample texts)
        Jobs.waitUntil(() -> Jobs.shown(page).contains("杰伦的最新歌单"));
    }

    @Test
    public void favouritesListTheCollectedAlbum() throws Exception {
        app.getFmApi().collectAlbum("2001");
        UIUtils.startMyFavActivity(host, 0, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Favourite albums | Paper Sessions | Ada Reed"));
    }
}
