/*
 * Runs StatCommonValueInjector against an application whose modular runtime is a dynamic proxy
 * that answers only the calls the test plans for. OstarManager is created on that runtime first,
 * and then the injector is injected with the app. Each fillCommonValues call reflects the stored
 * id at that moment, so writing the shared preference between two calls changes the second result.
 */
package com.tencent.tme.platform.beacon.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.tme.platform.beacon.contracts.OstarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** Every tracked event's common values carry the device id (QIMEI36) that OstarManager keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StatCommonValueInjectorTest.App.class)
public class StatCommonValueInjectorTest {

    /** An application whose runtime holds one OstarManager. */
    public static class App extends Application implements IModularContextProvider {
        /**
         * The one instance the proxy hands out, so the test and the injector share the same
         * OstarManager.
         */
        final OstarManager ostar = new OstarManager();
        private RuntimeContext runtime;

        @NonNull
        @Override
        public RuntimeContext getModularContext() {
            // Built lazily once and cached, so every getModularContext call returns the same
            // proxy.
            if (runtime == null) {
                runtime = (RuntimeContext) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{RuntimeContext.class},
                        (proxy, method, args) -> {
                            switch (method.getName()) {
                                case "getRootContext":
                                    return this;
                                case "getManager":
                                    // Only OstarManager is served; any other manager class gives
                                    // null.
                                    return args[0] == OstarManager.class ? ostar : null;
                                default:
                                    // Any other runtime method throws, so an unplanned call fails
                                    // the test loudly.
                                    throw new UnsupportedOperationException(method.getName());
                            }
                        });
            }
            return runtime;
        }
    }

    @Test
    public void theStoredDeviceIdIsACommonValue() {
        App app = (App) RuntimeEnvironment.getApplication();
        // OstarManager is created on the runtime before the injector is set up and reads from it.
        app.ostar.onCreate(app.getModularContext());
        StatCommonValueInjector injector = new StatCommonValueInjector();
        injector.onInjected(app);

        Map<String, String> values = new HashMap<>();
        injector.fillCommonValues(app, values);
        // Before anything is stored, the value is present as an empty string, not absent.
        assertEquals("", values.get("_qimei36"));

        // Writes the id into the preference file and key the injector reads. commit is
        // synchronous, so the next fill sees it.
        app.getSharedPreferences("com.tencent.tme.platform.ostar", Context.MODE_PRIVATE).edit()
                .putString("KEY_OSTAR_QIMEI_36", "0f3c6a2b").commit();
        injector.fillCommonValues(app, values);
        assertEquals("0f3c6a2b", values.get("_qimei36"));
    }
}
