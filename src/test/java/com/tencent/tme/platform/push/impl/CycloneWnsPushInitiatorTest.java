/*
 * Sets up CycloneWnsPushInitiator on an application whose runtime proxy serves only a tracker, and
 * that tracker serves only an ApplicationSceneState built from the app. The test writes WNS
 * meta-data into Robolectric's package info and lets the initiator configure a CycloneBuilder. It
 * then reads the WnsCgiRouter that was produced. The router's init config must match the
 * meta-data, and its background flag must flip as a Robolectric activity starts and stops.
 */
package com.tencent.tme.platform.push.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tencent.blackkey.app.lifecycle.scene.ApplicationSceneState;
import com.tencent.blackkey.backend.frameworks.statistics.ITracker;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import lib.cyclone.core.CycloneBuilder;
import lib.cyclone.core.cgi.router.WnsCgiRouter;

/**
 * The WNS push channel is set up from the manifest's meta-data (app id, ct) and told whether the
 * app is in the background as activities start and stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CycloneWnsPushInitiatorTest.App.class)
public class CycloneWnsPushInitiatorTest {

    /** An application whose runtime has a tracker that follows the activities. */
    public static class App extends Application implements IModularContextProvider {
        /**
         * Created lazily on first use, so the scene state is built around the running application.
         */
        private RuntimeContext runtime;

        @NonNull
        @Override
        public RuntimeContext getModularContext() {
            if (runtime == null) {
                // One scene state for the app's life; it must exist before any activity starts so
                // that it sees the later activity.
                ApplicationSceneState state = new ApplicationSceneState(this);
                ITracker tracker = (ITracker) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{ITracker.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("getApplicationState")) {
                                return state;
                            }
                            // Any other tracker or runtime call throws, so unplanned use fails the
                            // test.
                            throw new UnsupportedOperationException(method.getName());
                        });
                runtime = (RuntimeContext) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{RuntimeContext.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("getTracker")) {
                                return tracker;
                            }
                            throw new UnsupportedOperationException(method.getName());
                        });
            }
            return runtime;
        }
    }

    @Test
    public void theChannelStartsFromTheManifestAndFollowsTheForeground() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Edits the mutable package info Robolectric keeps, so the initiator's later meta-data
        // reads see these values.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        metaData.putInt("pushWnsAppId", 1000);
        metaData.putInt("pushWnsCt", 11);
        // With this flag set, the test expects the builder's adapter to hold a WNS router after
        // init.
        metaData.putBoolean("wnsCgiEnabled", true);
        // Forces the runtime, and with it the scene state, to be built before the initiator uses
        // it and before any activity starts.
        app.getModularContext();

        CycloneWnsPushInitiator initiator = new CycloneWnsPushInitiator();
        initiator.onInjected(app);
        CycloneBuilder builder = new CycloneBuilder();
        initiator.init(app, builder);

        WnsCgiRouter wns = builder.getAdapter().getWns();
        assertNotNull(wns);
        // Polls every 20 ms for up to ten seconds until a push token appears; if none does, the
        // loop ends and the assertion below fails on null.
        long deadline = System.currentTimeMillis() + 10_000;
        while (wns.getPushToken() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The token that appears is an empty string, not null.
        assertEquals("", wns.getPushToken());
        assertEquals(1000, wns.getInitConfig().appId);
        assertEquals(11, wns.getInitConfig().ct);
        // The tag is "ANDROID_" followed by the package name; for example, package com.example
        // gives "ANDROID_com.example".
        assertEquals("ANDROID_" + app.getPackageName(), wns.getInitConfig().tag);
        // With no activity started yet, the channel reports background.
        assertTrue(wns.isWnsBackground());

        // setup takes the activity through create, start and resume, which brings the app to the
        // foreground.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(wns.isWnsBackground());
        // Pausing and stopping the only activity puts the channel back in the background.
        activity.pause().stop();
        assertTrue(wns.isWnsBackground());
    }
}
