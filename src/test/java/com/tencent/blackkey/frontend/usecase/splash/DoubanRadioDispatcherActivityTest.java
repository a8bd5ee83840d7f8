/*
 * Checks that opening the dispatcher activity with a VIEW intent carrying an app-scheme link
 * passes that link to the runtime's DeepLinkManager as its start-up url. It also checks that the
 * dispatcher finishes only after a delay. The main looper is idled once to run posted work, then
 * advanced by three seconds to reach the delayed finish.
 */
package com.tencent.blackkey.frontend.usecase.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.deeplink.DeepLinkManager;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * A link of the app opened from outside goes through the dispatcher's intent handlers to the
 * deep-link manager (which runs it on the main screen); the dispatcher then closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class DoubanRadioDispatcherActivityTest {

    @Test
    public void appLinkReachesTheDeepLinkManager() {
        // The runtime is taken from the test application so that the same DeepLinkManager the
        // activity uses can be read below.
        RuntimeContext runtime = ((IModularContextProvider) RuntimeEnvironment.getApplication()).getModularContext();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("doubanradio://douban.fm/media/playRadio?id=7"));
        DoubanRadioDispatcherActivity dispatcher =
                Robolectric.buildActivity(DoubanRadioDispatcherActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The stored url renders its query as a map, so ?id=7 becomes {id=7}. String.valueOf turns
        // a null url into "null", which fails the comparison instead of throwing.
        assertEquals("doubanradio://douban.fm/media/playRadio{id=7}",
                String.valueOf(runtime.getManager(DeepLinkManager.class).getStartUpUrl()));
        // Right after the link is handed on, the dispatcher is still open; it only finishes once
        // the looper's clock has moved on by up to three seconds.
        assertFalse(dispatcher.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(dispatcher.isFinishing());
    }
}
