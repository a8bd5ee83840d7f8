/*
 * Wires a PushManager and a UserManager into an application runtime built from dynamic proxies. It
 * registers one handler for push type 7 and feeds PushReceiver a broadcast shaped like a WNS push
 * with two encoded JSON entries, both of type 7. Only the entry with target 3 must reach the
 * handler; the one with target 1 and musicid 42 must not. The handler's Completable counts down a
 * latch, so the test waits up to ten seconds for delivery before checking the entry's id, content
 * and source.
 */
package com.tencent.tme.platform.push.contracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.tencent.blackkey.backend.adapters.push.PushManagerAdapter;
import com.tencent.blackkey.backend.frameworks.login.UserManager;
import com.tencent.blackkey.backend.frameworks.statistics.ITracker;
import com.tencent.blackkey.common.frameworks.runtime.AppEnv;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.common.utils.StringCodec;
import com.tencent.tme.platform.push.impl.PushReceiver;

import io.reactivex.Completable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A WNS push broadcast goes through PushReceiver to PushManager, which hands each entry to the
 * handler registered for the entry's type (the app's push config decides which entries are for
 * this user).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushManagerTest.App.class)
public class PushManagerTest {

    /** An application whose runtime holds PushManager, UserManager and the app's push config. */
    public static class App extends Application implements IModularContextProvider {
        /**
         * Managers are looked up by class. The test fills this map before PushManager.onCreate so
         * that getManager finds them.
         */
        final Map<Class<?>, Object> managers = new HashMap<>();
        private RuntimeContext runtime;

        @NonNull
        @Override
        public RuntimeContext getModularContext() {
            // Built once on first call; env, tracker and config are created with the proxy and
            // shared by every later call.
            if (runtime == null) {
                // Fixed environment values; the test checks none of them.
                AppEnv env = new AppEnv(true, "1.0", 1L, "", "doubanradio", "douban.fm",
                        new AppEnv.Channel("test", "test"), 0, "", "", "", "");
                // A tracker whose every method returns null, so tracking calls do nothing.
                ITracker tracker = (ITracker) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{ITracker.class},
                        (proxy, method, args) -> null);
                PushManagerAdapter config = new PushManagerAdapter();
                runtime = (RuntimeContext) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{RuntimeContext.class},
                        (proxy, method, args) -> {
                            switch (method.getName()) {
                                case "getRootContext":
                                    return this;
                                case "getEnv":
                                    return env;
                                case "getTracker":
                                    return tracker;
                                case "getManager":
                                    // Classes not put into managers give null.
                                    return managers.get(args[0]);
                                case "getConfig":
                                    // Only IPushManagerConfig gets a value, a real
                                    // PushManagerAdapter; other config classes give null.
                                    return args[0] == IPushManagerConfig.class ? config : null;
                                default:
                                    // Unplanned runtime calls throw, so the test fails at the
                                    // first one it did not provide for.
                                    throw new UnsupportedOperationException(method.getName());
                            }
                        });
            }
            return runtime;
        }
    }

    @Test
    public void aWnsPushReachesTheHandlerOfItsType() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        PushManager pushManager = new PushManager();
        // Both managers are in place before onCreate runs against this runtime.
        app.managers.put(PushManager.class, pushManager);
        app.managers.put(UserManager.class, new UserManager());
        pushManager.onCreate(app.getModularContext());

        CountDownLatch handled = new CountDownLatch(1);
        List<PushData> received = new ArrayList<>();
        // One handler, for type 7; its clear always completes at once.
        pushManager.register(java.util.Collections.singletonList(new IPushDataHandler() {
            @Override
            public int getAcceptType() {
                return 7;
            }

            @NonNull
            @Override
            public Completable handle(@NonNull Context context, @NonNull List<PushData> dataList) {
                // Runs only when the returned Completable is subscribed. The latch is counted down
                // after the entries are saved, so once await returns, received already holds them.
                return Completable.fromAction(() -> {
                    received.addAll(dataList);
                    handled.countDown();
                });
            }

            @NonNull
            @Override
            public Completable clear(@NonNull String pid) {
                return Completable.complete();
            }
        }));

        // target 3 with no musicid; this entry is expected to arrive.
        String forEveryone = new JSONObject().put("type", 7).put("target", 3).put("pushID", 5L)
                .put("content", "hello").toString();
        // target 1 with musicid 42; the test expects this entry not to reach the handler for this
        // user.
        String forSomeoneElse = new JSONObject().put("type", 7).put("target", 1).put("musicid", 42L)
                .put("pushID", 6L).put("content", "not for you").toString();
        // The action is built from the app's package name, and push.data holds each entry as a
        // StringCodec-encoded string.
        Intent intent = new Intent("wns.push.to." + app.getPackageName())
                .putExtra("push.data", new String[]{
                        StringCodec.INSTANCE.encode(forEveryone), StringCodec.INSTANCE.encode(forSomeoneElse)});
        // The receiver is called directly with the app as context, without going through the
        // broadcast system.
        new PushReceiver().onReceive(app, intent);

        // await returns false after ten seconds if the handler never ran, which fails the test.
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        // Only the target-3 entry came through, carrying its pushID, its content and WNS as its
        // source.
        assertEquals(1, received.size());
        assertEquals(5L, received.get(0).getPushID());
        assertEquals("hello", received.get(0).getContent());
        assertEquals(PushFrom.WNS, received.get(0).getFrom());
    }
}
