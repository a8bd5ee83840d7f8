/*
 * Three tests drive the search feature under a paused main looper, and each one brings the app up
 * with Jobs.start. The first types "river" into the search page and presses Enter, then checks
 * which songs are shown. The second saves two queries into the recent-suggestions history before
 * the page opens, then closes one history tag. The third signs in, collects programme "1" and
 * hosts SearchSongListFragment for "Rainy" in a bare activity. It long-presses the row, confirms
 * the dialog, then clicks the row it kept and checks that nothing was started.
 */
package com.talderex.radio.ui.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.SearchSongListFragment;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A query typed on the search screen shows the server's matching songs; closing a history tag forgets that query; a
 * tap on a found song list as its uncollect takes it out of the list opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchTest {

    /**
     * JUnit runs this after every test, failed ones included, so what Jobs.start set up is ended
     * before the next test begins.
     */
    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void queryShowsMatchingSongs() throws Exception {
        Jobs.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIUtils.startSearchActivity(host, 0);
        Activity page = Jobs.open(host);
        EditText query = page.findViewById(R.id.svSearchView);
        query.setText("river");
        // Only the ACTION_DOWN of Enter is sent and no key-up follows, so the wait below passes
        // only if the search starts on that single event.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // the songs whose title or artist matches, with their artists above them
        Jobs.waitUntil(() -> Jobs.shown(page).contains("River Road | Ada Reed | River Train | Bo Lin | River Road | Cai Yun"));
        // Checked after the wait, so the list has settled; "Neon Heart" matches neither "river" in
        // its title nor its artist.
        assertFalse(Jobs.shown(page).contains("Neon Heart"));
    }

    @Test
    public void closingAHistoryTagForgetsThatQuery() throws Exception {
        Jobs.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // two earlier queries, kept as the search box keeps them
        SearchRecentSuggestions history = new SearchRecentSuggestions(host, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
        // "river" is saved before "neon", so "neon" is the newer query.
        for (String earlier : new String[] {"river", "neon"}) {
            history.saveRecentQuery(earlier, null);
            // The real 100 ms sleep keeps the two saves' timestamps apart, and the idleFor then
            // moves the paused looper a second on, in that order.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        UIUtils.startSearchActivity(host, 0);
        Activity page = Jobs.open(host);
        ViewGroup tags = page.findViewById(R.id.tfl_history);
        // The newest query comes first, giving "neon | river".
        Jobs.waitUntil(() -> Jobs.texts(tags).equals("neon | river"));
        // the close icon of the first tag, "neon"
        Jobs.tap(page, ((ViewGroup) tags.getChildAt(0)).findViewById(R.id.iv_close));
        Jobs.waitUntil(() -> Jobs.texts(tags).equals("river"));
    }

    @Test
    public void tapOnASongListLeavingTheResultsOpensNothing() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        app.getFmApi().collectProgramme("1");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, before the wait starts to read the screen.
        page.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SearchSongListFragment.newInstance("Rainy")).commitNow();
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Rainy Day"));
        RecyclerView rows = page.findViewById(R.id.rv_fav_list);
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The row kept is the last child whose text holds "Rainy Day"; if none does, row stays
            // null and the long click below throws.
            row = Jobs.texts(rows.getChildAt(i)).contains("Rainy Day") ? rows.getChildAt(i) : row;
        }
        row.performLongClick();
        // The long press's dialog is shown from the looper, so it is idled before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitUntil(() -> !Jobs.shown(page).contains("Rainy Day"));
        // the tap lands on the row as it leaves the list
        row.performClick();
        // A null here means the click on the departing row started no activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
