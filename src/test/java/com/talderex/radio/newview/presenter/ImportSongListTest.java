/*
 * Runs the song-list import flow under Robolectric with a paused main looper. A signed-in user
 * types a song-list link on the import page and starts the import, then selects all songs on the
 * page that follows and adds them. The test then checks that the user's newest made list holds six
 * songs. A second test builds the import activity from the intent UIUtils fired, recreates it, and
 * counts the ImportSongListFragment instances left in its fragment manager. Jobs.stop after every
 * test pairs with the Jobs.start each test begins with.
 */
package com.talderex.radio.newview.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.newview.activity.ImportSongListActivity;
import com.talderex.radio.newview.fragment.ImportSongListFragment;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** A song list's link typed on the import page makes a song list of its songs. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImportSongListTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void typedLinkMakesASongList() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        // A bare FragmentActivity serves only as the context that UIUtils starts pages from;
        // setup() takes it through create, start and resume.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIUtils.startImportSongListActivity(host);
        // The import page is the activity the host just started.
        Activity importPage = Jobs.open(host);
        ((EditText) importPage.findViewById(R.id.et_copy_url)).setText("https://douban.fm/songlist/2");
        // Starting the import leads to the list's song page, which is started from the import page
        // and opened from it next.
        importPage.findViewById(R.id.tv_start_import).performClick();
        Activity songs = Jobs.open(importPage);
        // The title field reading "Night Drive" marks that the linked list's data has arrived;
        // select-all and add run only after that.
        Jobs.waitUntil(() -> "Night Drive".contentEquals(((EditText) songs.findViewById(R.id.et_songlist_title)).getText()));
        songs.findViewById(R.id.ll_select_all).performClick();
        songs.findViewById(R.id.tv_add_to_song_list).performClick();
        // the new list opens once its songs are added
        Jobs.waitUntil(() -> shadowOf(songs).peekNextStartedActivity() != null);
        // getCreations(0, 10) reads the first page of the user's made lists, and index 0 is the
        // one list this test made. The expected 6 is the number of songs the linked list carries.
        assertEquals(6, app.getFmApi().getCreations(0, 10).songlists.get(0).songsCount);
    }

    @Test
    public void importPageShowsOneFormAfterRotation() throws Exception {
        Jobs.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIUtils.startImportSongListActivity(host);
        // getNextStartedActivity takes the intent the host fired, so the page can be built under
        // an ActivityController that supports recreate().
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<ImportSongListActivity> page = Robolectric.buildActivity(ImportSongListActivity.class, intent).setup();
        // recreate() destroys the activity and rebuilds it from saved state, as a rotation does.
        // Restored fragments plus one added again in onCreate would make the count two.
        page.recreate();
        // the restored form, and no second one stacked over it
        assertEquals(1, page.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImportSongListFragment).count());
    }
}
