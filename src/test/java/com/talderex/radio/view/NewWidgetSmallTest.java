/*
 * Places a small widget through Robolectric's AppWidgetManager shadow and sends the player's state
 * broadcast for one song. It then drains the main looper and reads the widget's rendered views to
 * check the song name text and its visibility. stateIntent builds that broadcast with a RadioState
 * under the "state" extra, and songName reads the name view by its id.
 */
package com.talderex.radio.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talderex.fm.model.Songs;
import com.talderex.radio.R;
import com.talderex.radio.service.RadioState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A placed small widget shows the song of the older player's state broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewWidgetSmallTest {

    private static Intent stateIntent(String title) {
        RadioState state = new RadioState();
        state.hasSong = true;
        state.song = new Songs.Song();
        state.song.title = title;
        // The action string and the "state" key must match what the widget's receiver reads;
        // hasSong is set together with the song so the state reports one present.
        return new Intent("com.talderex.radio.intent.RADIO_STATE").putExtra("state", state);
    }

    private static String songName(View widget) {
        return ((TextView) widget.findViewById(R.id.widget_samll_song_name_tv)).getText().toString();
    }

    @Test
    public void stateBroadcastUpdatesThePlacedWidget() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(NewWidgetSmall.class, R.layout.new_widget_small);

        app.sendBroadcast(stateIntent("Song A"));
        // The broadcast is delivered on the main looper, so without this idle the widget would
        // still show its layout's initial text.
        shadowOf(Looper.getMainLooper()).idle();

        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Song A", songName(widget));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_samll_song_name_tv).getVisibility());
    }
}
