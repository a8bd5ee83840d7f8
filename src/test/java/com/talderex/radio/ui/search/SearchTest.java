package com.talderex.radio.ui.search;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.KeyEvent;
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

/** A query typed on the search screen shows the server's matching songs. */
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
}
