package com.talderex.radio.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.model.OfflineSong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** The red-heart page lists the songs the user liked on the server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RedHeartTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void showsTheLikedSongs() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        app.getFmApi().likeSong("1001");
        app.getFmApi().likeSong("1002");

        Activity page = Robolectric.buildActivity(RedHeartActivity.class).setup().get();
        Jobs.waitUntil(() -> titles(page).size() == 2);
        assertEquals(List.of("River Road", "Neon Heart"), titles(page));
    }

    private static List<String> titles(Activity page) {
        List<String> titles = new ArrayList<>();
        ListView list = page.findViewById(R.id.lvSongs);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof OfflineSong) {
                titles.add(((OfflineSong) list.getItemAtPosition(i)).title);
            }
        }
        return titles;
    }
}
