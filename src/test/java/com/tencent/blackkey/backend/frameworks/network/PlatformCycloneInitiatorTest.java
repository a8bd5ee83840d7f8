/*
 * Checks that PlatformCycloneInitiator configures a CycloneBuilder from the app and installs a
 * request hook on the shared builder. The test App supplies a lazily built RuntimeContext proxy
 * with an AppEnv, a TrackerDatabase and a UserManager, and throws for any other method. Manifest
 * meta-data is edited through Robolectric's package manager before onInjected and init are called,
 * in that order. Each test saves the shared builder's request hook first and restores it in
 * finally, because CycloneBuilder.shared is process-wide and a hook set during the test would
 * otherwise stay for later tests.
 */
package com.tencent.blackkey.backend.frameworks.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.annotation.NonNull;

import com.tencent.blackkey.backend.frameworks.login.UserManager;
import com.tencent.blackkey.common.frameworks.runtime.AppEnv;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.data.storage.TrackerDatabase;
import com.tencent.qqmusicplayerprocess.network.param.CommonParamPacker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import lib.cyclone.core.CycloneBuilder;
import lib.cyclone.core.config.hook.CycloneRequestHook;

/**
 * The request layer is set up from the app's environment and manifest (trace id prefix, log
 * folder), and before each request its common parameters get the app id and lose the keys of a
 * user who is not signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlatformCycloneInitiatorTest.App.class)
public class PlatformCycloneInitiatorTest {

    /** An application whose runtime has an environment, a storage and a UserManager. */
    public static class App extends Application implements IModularContextProvider {
        /**
         * Created on the first getModularContext call and reused after that, so every caller sees
         * the same env, storage and UserManager.
         */
        private RuntimeContext runtime;

        @NonNull
        @Override
        public RuntimeContext getModularContext() {
            if (runtime == null) {
                // Of these values the test reads back 23 as the ct, "4201" as tmeAppID and the
                // user-agent string. The rest are not checked.
                AppEnv env = new AppEnv(false, "6.1.0", 610L, "", "doubanradio", "douban.fm",
                        new AppEnv.Channel("store", "store"), 23, "4201", "radio/6.1.0", "radio", "");
                TrackerDatabase storage = new TrackerDatabase(this, "radio");
                UserManager users = new UserManager();
                runtime = (RuntimeContext) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{RuntimeContext.class},
                        (proxy, method, args) -> {
                            switch (method.getName()) {
                                case "getRootContext":
                                    return this;
                                case "getEnv":
                                    return env;
                                case "getStorage":
                                    return storage;
                                case "getManager":
                                    // Only UserManager is served; a request for any other manager
                                    // class gets null rather than an exception.
                                    return args[0] == UserManager.class ? users : null;
                                default:
                                    // Any other call throws with the method's name, so a new
                                    // runtime dependency of the initiator shows up as a test
                                    // failure.
                                    throw new UnsupportedOperationException(method.getName());
                            }
                        });
            }
            return runtime;
        }
    }

    @Test
    public void theRequestLayerIsSetUpFromTheApp() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Writes into the meta-data of the app's package info, so a later read of
        // platformTraceIdPrefix gets 7 and networkLogDirName gets netlog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("platformTraceIdPrefix", 7);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("networkLogDirName", "netlog");
        // Set before the hook runs, so the test can check that beforeRequest removes it.
        CommonParamPacker.getInstance().put("musicid", "12345");

        // Saved so finally can put the process-wide hook back, whether the asserts pass or fail.
        CycloneRequestHook hookBefore = CycloneBuilder.shared.getRequestHook();
        try {
            PlatformCycloneInitiator initiator = new PlatformCycloneInitiator();
            // The app goes to onInjected first, then to init with a fresh builder, whose config is
            // read afterwards.
            initiator.onInjected(app);
            CycloneBuilder builder = new CycloneBuilder();
            initiator.init(app, builder);

            assertEquals(7, builder.getConfig().getTraceIdPrefix());
            assertEquals(23, builder.getConfig().getCt());
            assertEquals("radio/6.1.0", builder.getConfig().getUserAgent());
            // Only the folder name is compared, not the full path.
            assertEquals("netlog", new java.io.File(builder.getConfig().getLogDir()).getName());

            // Runs the hook installed on the shared builder, as a request would. It must add
            // tmeAppID from the env and drop the musicid put above.
            CycloneBuilder.shared.beforeRequest();
            assertEquals("4201", CommonParamPacker.getInstance().get("tmeAppID"));
            assertNull(CommonParamPacker.getInstance().get("musicid"));
        } finally {
            CycloneBuilder.shared.setRequestHook(hookBefore);
        }
    }

    @Test
    public void anAppWithoutMetaDataTakesTheDefaults() {
        App app = (App) RuntimeEnvironment.getApplication();
        // With no meta-data at all, reading the keys must not fail, and the trace id prefix falls
        // back to 0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = null;

        CycloneRequestHook hookBefore = CycloneBuilder.shared.getRequestHook();
        try {
            PlatformCycloneInitiator initiator = new PlatformCycloneInitiator();
            initiator.onInjected(app);
            CycloneBuilder builder = new CycloneBuilder();
            initiator.init(app, builder);

            assertEquals(0, builder.getConfig().getTraceIdPrefix());
        } finally {
            CycloneBuilder.shared.setRequestHook(hookBefore);
        }
    }
}
