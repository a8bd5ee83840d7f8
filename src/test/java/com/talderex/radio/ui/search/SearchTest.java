package com.talderex.radio.ui.search;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/** A query typed on the search screen shows the server's matching songs; closing a history tag forgets that query. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchTest {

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
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // the songs whose title or artist matches, with their artists above them
        Jobs.waitUntil(() -> Jobs.shown(page).contains("River Road | Ada Reed | River Train | Bo Lin | River Road | Cai Yun"));
        assertFalse(Jobs.shown(page).contains("Neon Heart"));
    }

    @Test
    public void closingAHistoryTagForgetsThatQuery() throws Exception {
        Jobs.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // two earlier queries, kept as the search box keeps them
        SearchRecentSuggestions history = new SearchRecentSuggestions(host, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
        for (String earlier : new String[] {"river", "neon"}) {
            history.saveRecentQuery(earlier, null);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        UIUtils.startSearchActivity(host, 0);
        Activity page = Jobs.open(host);
        ViewGroup tags = page.findViewById(R.id.tfl_history);
        Jobs.waitUntil(() -> Jobs.texts(tags).equals("neon | river"));
        // the close icon of the first tag, "neon"
        Jobs.tap(page, ((ViewGroup) tags.getChildAt(0)).findViewById(R.id.iv_close));
        Jobs.waitUntil(() -> Jobs.texts(tags).equals("river"));
    }
}
