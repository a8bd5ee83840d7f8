package com.tencent.blackkey.backend.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext;
import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.startup.EarlyInitLink;
import com.tencent.blackkey.common.frameworks.crash.CrashLifecycle;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The crash manager, started by the early init link, keeps the key of a crash that the crash handler reports, and at
 * the next start uploads the log folder under that crash's label, once per crash within 12 hours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class MOOCrashManagerTest {
    private final TestScheduler time = new TestScheduler();
    private CgiStubServer server;
    private RuntimeContext runtime;
    private SharedPreferences prefs;
    private final Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        server = new CgiStubServer().start(0);
        CgiConfig.setServer(server.baseUrl());
        RxJavaPlugins.setIoSchedulerHandler(s -> time);
        runtime = ((IModularContextProvider) RuntimeEnvironment.getApplication()).getModularContext();
        prefs = runtime.getRootContext().getSharedPreferences(MOOCrashManager.SP_NAMESPACE, Context.MODE_PRIVATE);
        // a crash left by an earlier run: the first start has a pending key to take, so its check is over (the key
        // cleared) before this test's crashes are recorded
        prefs.edit().clear().putString("last_crash_key_" + DoubanFMContext.get().getProcessInfo().processName(), "0").commit();
        start();
        await(() -> !pending());
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
        runtime.destroyManager(MOOCrashManager.class);
        RxJavaPlugins.setIoSchedulerHandler(null);
        CgiConfig.setServer(null);
        server.stop();
    }

    private void start() {
        runtime.destroyManager(MOOCrashManager.class);
        new EarlyInitLink().createStep(runtime).source().blockingAwait();
    }

    /** A thread throws: the crash SDK hands the crash to the crash handler's listener, and the crash's key is kept. */
    private String crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
        return "ExampleCrashReport" + prefs.getString("last_crash_key_" + DoubanFMContext.get().getProcessInfo().processName(), "");
    }

    private boolean pending() {
        return prefs.getAll().entrySet().stream()
                .anyMatch(e -> e.getKey().startsWith("last_crash_key_") && !"".equals(e.getValue()));
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            time.advanceTimeBy(15, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void theLastCrashsLogsAreUploadedAtTheNextStartOnceIn12Hours() throws Exception {
        File log = new File(DoubanFMContext.get().getEnv().getExtraLogFileDir(), "crash_test.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "before the crash".getBytes(StandardCharsets.UTF_8));
        // as the container's start does (once a process), after Android's runtime has given the process its handler
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        new CrashLifecycle().onCreate(RuntimeEnvironment.getApplication());

        String first = crash("first");
        assertTrue(pending());
        // the report reads a Java crash: not native, its type, its message as the address, its stack
        assertTrue(ShadowLog.getLogsForTag(MOOCrashManager.TAG).stream().anyMatch(item -> item.msg.contains("nativeCrash: \nfalse\n")
                && item.msg.contains("crashType: \njava.lang.IllegalStateException\n\ncrashAddress: \nfirst\n\ncrashStack: \njava.lang.IllegalStateException: first\n")));
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashHandler")) {
            calls.add(item.msg);
        }
        assertEquals(Arrays.asList("[onCrashHandleStart] p0=true", "[onCrashSaving] ", "[onCrashHandleEnd] p0=true"),
                calls.subList(calls.size() - 3, calls.size()));
        start();
        await(() -> server.logUploads(first).size() == 1);
        List<JsonObject> uploads = server.logUploads(first);
        assertEquals(1, uploads.size());
        assertEquals(1, uploads.get(0).get("type").getAsInt());
        String content = null;
        for (JsonElement file : uploads.get(0).getAsJsonArray("files")) {
            if ("crash_test.log".equals(file.getAsJsonObject().get("name").getAsString())) {
                content = new String(Base64.getDecoder().decode(file.getAsJsonObject().get("content").getAsString()), StandardCharsets.UTF_8);
            }
        }
        assertEquals("before the crash", content);

        // the same crash again is skipped; another crash is uploaded at the start after
        assertEquals(first, crash("first"));
        start();
        await(() -> !pending());
        String second = crash("second");
        start();
        await(() -> server.logUploads(second).size() == 1);
        assertEquals(1, server.logUploads(second).size());
        assertEquals(1, server.logUploads(first).size());
    }
}
