/*
 * Checks that DeviceInfoManager makes its uuid from ANDROID_ID as a name-based UUID, and that a
 * second manager over the same storage returns that first value after ANDROID_ID has changed. The
 * runtime is a dynamic proxy. It answers getConfig with a config whose file is "uuid" in a
 * fingerprint storage, answers getRootContext with the app, and returns null for everything else.
 */
package com.tencent.blackkey.backend.frameworks.fingerprint;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.data.storage.FileStorage;
import com.tencent.blackkey.data.storage.StorageLocation;
import com.tencent.blackkey.data.storage.TrackerDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The device's uuid comes from its ANDROID_ID and stays the same on later starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoManagerTest {
    @Test
    public void uuidComesFromTheAndroidIdAndIsKeptForTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric keeps secure settings writable, so the test sets the id the manager will
        // read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        FileStorage storage = new TrackerDatabase(app, "test").obtain(StorageLocation.INNER, "fingerprint");
        DeviceInfoConfig config = new DeviceInfoConfig() {
            @Override
            public FileStorage getStorage() {
                return storage;
            }

            @Override
            public File getConfig() {
                return storage.fileFor("uuid");
            }
        };
        // Any other method returns null. A method with a primitive return type would therefore
        // throw NullPointerException when the proxy result is unboxed.
        RuntimeContext runtime = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getConfig": return config;
                        case "getRootContext": return app;
                        default: return null;
                    }
                });

        DeviceInfoManager first = new DeviceInfoManager();
        first.onCreate(runtime);
        // nameUUIDFromBytes gives the MD5-based version 3 UUID of the UTF-8 bytes of the id
        // string.
        String expected = UUID.nameUUIDFromBytes("0123456789abcdef".getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(expected, first.getUuid());

        // A new ANDROID_ID. The next manager still expects the old uuid, so it must take it from
        // the stored file rather than from the setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "fedcba9876543210");
        DeviceInfoManager next = new DeviceInfoManager();
        next.onCreate(runtime);
        assertEquals(expected, next.getUuid());
    }
}
