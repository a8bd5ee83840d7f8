/*
 * Runs ShareHub.share for a web-page request to the WechatFriend destination and checks the
 * failure path. The Single errors with ClientNotInstalledException, one share alert is tracked
 * with the destination and the request's extra map, and the share storage ends up without files.
 * The runtime proxy serves the application, an anonymous ShareConfig, a real SnsApiManager and a
 * tracker proxy that records each StatisticsAlert into a list. SnsApiManager and ShareHub both get
 * onCreate with that runtime before the share call.
 */
package com.tencent.blackkey.backend.frameworks.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.tencent.blackkey.backend.adapters.SnsApiManager;
import com.tencent.blackkey.backend.frameworks.share.destination.ShareDestination;
import com.tencent.blackkey.backend.frameworks.share.exception.ClientNotInstalledException;
import com.tencent.blackkey.backend.frameworks.statistics.ITracker;
import com.tencent.blackkey.backend.frameworks.statistics.PathStatistics;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.data.storage.FileStorage;
import com.tencent.blackkey.data.storage.StorageLocation;
import com.tencent.blackkey.data.storage.TrackerDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareHubTest {
    /**
     * JUnit builds a new instance per test, after Robolectric has set up the application, so each
     * test gets its own storage, alert list and SnsApiManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Cache storage and per-context storage are the same folder, so the final check covers files
     * written to either.
     */
    private final FileStorage storage = new FileStorage(new TrackerDatabase(app, "test"), StorageLocation.INNER, "share");
    /**
     * Filled by the tracker proxy, and only with StatisticsAlert arguments of track calls.
     */
    private final List<PathStatistics.StatisticsAlert> reported = new ArrayList<>();
    private final SnsApiManager sns = new SnsApiManager();

    private final ShareConfig config = new ShareConfig() {
        @Override
        public FileStorage getCacheStorage(RuntimeContext context) {
            return storage;
        }

        @Override
        public FileStorage storageFor(RuntimeContext context) {
            return storage;
        }

        // No file provider, so file URIs are plain file URIs from Uri.fromFile.
        @Override
        public boolean supportsFileProvider() {
            return false;
        }

        @Override
        public Uri fileUri(Context context, File file) {
            return Uri.fromFile(file);
        }

        // Any image load returns a new 300 by 300 ARGB bitmap at once, whatever uri or width is
        // asked for.
        @Override
        public Single<Bitmap> loadBitmap(Context context, String uri, int width) {
            return Single.just(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public boolean preferMusicVideo() {
            return false;
        }
    };

    /**
     * Builds a new tracker proxy on each call, but every one writes into the same reported list;
     * its other methods return null.
     */
    private RuntimeContext context() {
        ITracker tracker = (ITracker) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ITracker.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("track") && args[0] instanceof PathStatistics.StatisticsAlert) {
                        reported.add((PathStatistics.StatisticsAlert) args[0]);
                    }
                    return null;
                });
        return (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRootContext":
                            return app;
                        case "getConfig":
                            return config;
                        case "getManager":
                            // getManager returns the SnsApiManager for any requested class, so
                            // this is the only manager the hub can obtain.
                            return sns;
                        case "getTracker":
                            return tracker;
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void aWechatShareWithoutWechatFailsIsReportedAndLeavesNoTemporaryFiles() throws Exception {
        RuntimeContext context = context();
        // sns gets onCreate on the same runtime before the hub is created, since getManager hands
        // the hub this instance.
        sns.onCreate(context);
        ShareHub hub = new ShareHub();
        hub.onCreate(context);
        // A stale file placed in the storage beforehand. The last assertion expects it gone too,
        // so the failed share must leave the whole folder empty, not just remove its own files.
        new File(storage.rootDir(), "left.jpg").createNewFile();

        // share takes an Activity, so a real one is built and taken through its lifecycle by
        // Robolectric.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The map after the empty string is the extra expected back on the alert. The last
        // argument is a bitmap callback that does nothing.
        ShareRequest request = new ShareRequest(ShareDestination.WechatFriend, MediaType.WebPage, "title", "description",
                "text", "https://example.org/song", null, null, 0, "", Collections.singletonMap("from", "player"),
                bitmap -> Unit.INSTANCE);

        // assertError checks without waiting, so the error must already have arrived when test()
        // returns.
        hub.share(activity, request).test().assertError(ClientNotInstalledException.class);

        // Exactly one alert with id share. Its data holds the destination as the enum name, and
        // its extra holds the request's extra map.
        assertEquals(1, reported.size());
        assertEquals("share", reported.get(0).getId());
        assertEquals("WechatFriend", reported.get(0).getData().get("destination"));
        assertEquals("player", reported.get(0).getExtra().get("from"));
        // Passes if the folder is gone or empty.
        assertFalse(storage.rootDir().exists() && storage.rootDir().list().length > 0);
    }
}
