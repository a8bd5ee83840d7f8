/*
 * Registers a content provider under the com.tencent.tws.api authority that answers every call
 * with API version 1. It then declares services for the HealthKit and pass-through actions in two
 * packages. Calling one method on each manager leads it to start its service. The test collects
 * the components Robolectric recorded as started and waits until the companion's services are
 * among them. After a short wait for any late extra start, it requires the set to equal exactly
 * the companion's services.
 */
package com.tencent.tws.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.talderex.radio.Jobs;
import com.tencent.tws.api.healthkit.HealthKitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/** The watch managers talk to the companion app's services. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwsManagersTest {

    /** The companion app's API provider: every API at version 1. */
    public static class ApiProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Method, arg and extras are all ignored; the result always reports version 1.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putLong(HealthKitManager.EXTRA_API_VERSION_NUMBER, 1);
            return result;
        }
        /**
         * The remaining provider operations are not used by the managers here and return null or
         * 0.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void managersBindOnlyTheCompanionAppsServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(ApiProvider.class).create("com.tencent.tws.api");
        Set<ComponentName> companion = new HashSet<>();
        // the companion app and another installed app declare services with the managers' actions
        for (String pkg : new String[] {"com.tencent.tws.devicemanager", "com.example.other"}) {
            for (String action : new String[] {HealthKitManager.HEALTHKIT_SERVICE_ACTION, PassThroughManager.PASSTHROUGH_SERVICE_ACTION}) {
                // The class name is the package plus the action's last dot segment, dot included;
                // for example, package com.example.other and an action ending ".X" give
                // com.example.other.X.
                ComponentName service = new ComponentName(pkg, pkg + action.substring(action.lastIndexOf('.')));
                shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
                shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(action));
                // Only the companion package's services are expected to be started.
                if (pkg.equals("com.tencent.tws.devicemanager")) companion.add(service);
            }
        }
        // No-op callbacks: only the service starts these calls trigger matter.
        HealthKitManager.getInstance(app).getPedometerPeriod(1, (code, result) -> { });
        PassThroughManager.getInstance(app).regDataRecver((code, data) -> { });

        Set<ComponentName> bound = new HashSet<>();
        // Each check re-collects the started services into bound and passes once every companion
        // service is in it.
        Jobs.waitUntil(() -> {
            for (Intent intent : shadowOf(app).getAllStartedServices()) bound.add(intent.getComponent());
            return bound.containsAll(companion);
        });
        Thread.sleep(100); // a bind that came after the companion's
        for (Intent intent : shadowOf(app).getAllStartedServices()) bound.add(intent.getComponent());
        // Fails if any service of the other package was started too, since bound would then hold
        // more than companion.
        assertEquals(companion, bound);
    }
}
