/*
 * Two Robolectric tests of the Cosmos web page. One waits until the server config turns Cosmos on
 * and opens More channels, then checks that the list has exactly one header, the banner. It clicks
 * that banner and checks that the Cosmos page loads its fixed URL. It also checks that a
 * show-toast message posted to the page's "Android" JavaScript interface appears as a toast. The
 * other test opens the Cosmos page directly and posts two open-ent-info messages for albums,
 * closing the info panel between them. It checks that each album's title is shown in turn.
 */
package com.talderex.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.utils.ConfigParamsUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.utils.cosmos.CosmosInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** More channels lists the channels under the Cosmos banner that the server's config turns on; the banner opens the Cosmos page, whose JS calls reach the app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CosmosTest {

    /**
     * Pages are started from this host, which is built anew before each test.
     */
    private FragmentActivity host;

    @Before
    public void start() throws Exception {
        Jobs.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void moreChannelsBannerOpensCosmosPage() throws Exception {
        // The banner depends on this config flag, so the page is opened only once getIsShowCosmos
        // returns true.
        Jobs.waitUntil(() -> ConfigParamsUtils.getInstance().getIsShowCosmos());
        UIUtils.startMoreChannelsActivity(host);
        Activity more = Jobs.open(host);
        // Waiting for the channel rows makes sure the list has loaded before its header is
        // counted.
        Jobs.waitUntil(() -> Jobs.shown(more).contains("| Rock |"));
        StickyListHeadersListView list = more.findViewById(android.R.id.list);
        assertEquals(1, list.getHeaderViewsCount());
        // Header views come before the data rows in a ListView, so the wrapped list's first child
        // is the banner.
        list.getWrappedList().getChildAt(0).performClick();

        Activity cosmos = Jobs.open(more);
        // The WebView is reached as the container's first child.
        WebView page = (WebView) ((ViewGroup) cosmos.findViewById(R.id.flWebviewContainer)).getChildAt(0);
        // The shadow records the URL the WebView was told to load, including the panels, back
        // button and card limit in its query.
        assertEquals("https://cosmos.radio.example/cosmos/?panels=sidemenu:0|player:0&nofeed=1&leftbtn=back&maxcards=2",
                shadowOf(page).getLastLoadedUrl());
        ((CosmosInterface) shadowOf(page).getJavascriptInterface("Android"))
                .postMessage("{\"id\":\"show-toast\",\"data\":{\"msg\":\"Saved\"}}");
        // The message's data.msg text is what the toast shows.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumDetailsShowTheAlbumAskedForLast() throws Exception {
        UIUtils.startCosmosActivity(host, null);
        Activity cosmos = Jobs.open(host);
        WebView page = (WebView) ((ViewGroup) cosmos.findViewById(R.id.flWebviewContainer)).getChildAt(0);
        // One interface object is taken and used for both messages.
        CosmosInterface js = (CosmosInterface) shadowOf(page).getJavascriptInterface("Android");
        js.postMessage("{\"id\":\"open-ent-info\",\"data\":{\"type\":\"Release\",\"fmData\":{\"title\":\"Paper Sessions\"}}}");
        Jobs.waitUntil(() -> Jobs.shown(cosmos).contains("Paper Sessions"));
        // the panel is closed, then another album's details are asked for
        cosmos.findViewById(R.id.ivClose).performClick();
        js.postMessage("{\"id\":\"open-ent-info\",\"data\":{\"type\":\"Release\",\"fmData\":{\"title\":\"Night Drive\"}}}");
        // Waiting for the new title, not for the old one to vanish, shows that the panel reflects
        // the second message's data.
        Jobs.waitUntil(() -> Jobs.shown(cosmos).contains("Night Drive"));
    }
}
