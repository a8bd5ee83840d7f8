/*
 * Tests the splash ad screen with RxJava's computation scheduler replaced by a single
 * TestScheduler and io work run inline, so the countdown advances only when the test moves the
 * clock. Each screen test builds a Splash and opens SplashActivity with it and an image path that
 * does not exist. It then checks the views, the finish and the leave record written by the runtime
 * tracker. The last test drives two start-ups of the main screen against a stub server. The first
 * start must store a valid splash in SplashManager, and the second must launch SplashActivity with
 * that splash and a decodable image.
 */
package com.tencent.blackkey.frontend.usecase.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.tencent.blackkey.apn.ApnManager;
import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.startup.step.PrivacyManager;
import com.tencent.blackkey.backend.startup.step.StartupSteps;
import com.tencent.blackkey.backend.frameworks.statistics.ITracker;
import com.tencent.blackkey.common.frameworks.runtime.BaseContext;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.data.storage.StorageLocation;
import com.tencent.blackkey.frontend.usecase.splash.persistence.Splash;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import library.base.common.utils.privacy.PrivacyConsent;

/**
 * The splash ad shows the ad its intent names, counts down its display time on the skip button and
 * closes on skip, on a tap (which hands the ad's link on) or when the count runs out, reporting how it
 * was left. A splash that the server lists at one start is fetched then and shown at the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class SplashActivityTest {

    /**
     * Virtual clock shared by every test in the class; time moves only through triggerActions or
     * advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // the runtime and its network state are up before any screen of the container opens
        ((IModularContextProvider) RuntimeEnvironment.getApplication()).getModularContext();
        ApnManager.init(RuntimeEnvironment.getApplication());
        // Every request for the computation scheduler gets the virtual clock, so per-second timers
        // never run on real time.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Work scheduled on io runs on the subscribing thread and completes within the call that
        // subscribes it.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Setting the handlers back to null restores the default schedulers, so later tests in the
        // same JVM do not inherit the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler(null);
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    /**
     * Builds a Splash in which only the id, the display time in seconds and the jump link vary;
     * every other constructor argument is fixed.
     */
    private static Splash ad(long id, int displayTime, String link) {
        return new Splash(id, "ad", "", 0, 1, null, null, link, 0, "", displayTime,
                "", "", "", "", "", "", "");
    }

    private SplashActivity open(Splash splash) {
        // The cast selects the Parcelable overload of putExtra. The image path names no existing
        // file, so no picture can load.
        Intent intent = new Intent().putExtra(SplashActivity.ARG_SPLASH_INFO, (Parcelable) splash)
                .putExtra(SplashActivity.ARG_SPLASH_IMG_PATH, "/nonexistent/" + splash.getFlashId() + ".jpg");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // triggerActions runs the actions due at the current virtual time without moving the
        // clock, such as an immediate first tick. Idling the main looper then runs the view
        // updates that were posted.
        clock.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Waits for the runtime's tracker to record how the splash was left (it records off the main thread). */
    private static String leaveReport(long id) throws Exception {
        ITracker tracker = BaseContext.get().getTracker();
        // Reads the tracker's private "pending" field by reflection, so that records still queued
        // in memory are searched together with those already written to records.log in inner
        // "stat" storage.
        Field field = tracker.getClass().getDeclaredField("pending");
        field.setAccessible(true);
        Object pending = field.get(tracker);
        File file = BaseContext.get().getStorage().get(StorageLocation.INNER, "stat").fileFor("records.log");
        // Polls up to 100 times at 20 ms intervals, about two seconds in all. It returns an empty
        // string if no record arrives, and the caller's assertion then fails with that empty text
        // as its message.
        for (int i = 0; i < 100; i++) {
            String recorded;
            synchronized (pending) {
                recorded = pending + (file.exists() ? new String(Files.readAllBytes(file.toPath())) : "");
            }
            // Splits on newlines for the file and on ", {" for the text form of the pending
            // collection, so that each piece holds one record. A piece matches when its action is
            // "2" and its flashId equals the given id.
            for (String record : recorded.split("\\n|, \\{")) {
                if (record.contains("\"action\":\"2\"") && record.contains("\"flashId\":\"" + id + "\"")) {
                    return record;
                }
            }
            Thread.sleep(20);
        }
        return "";
    }

    @Test
    public void skipClosesTheAdAndReportsTheSkip() throws Exception {
        // Display time 3 with an empty link; the skip label shows the count as two digits, "03".
        SplashActivity screen = open(ad(41, 3, ""));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.isAdText).getVisibility());
        View skip = screen.findViewById(R.id.skipBtn);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // the button's words, once
        assertEquals("跳过 03", Jobs.texts(skip));

        // Skipping must finish the screen at once, and the report must carry skip 1 and click 0.
        skip.performClick();
        assertTrue(screen.isFinishing());
        String report = leaveReport(41);
        // The record is passed as the assertion message so that a failure shows what was actually
        // written.
        assertTrue(report, report.contains("\"skip\":\"1\"") && report.contains("\"click\":\"0\""));
    }

    @Test
    public void countdownClosesTheAdAfterItsDisplayTime() throws Exception {
        SplashActivity screen = open(ad(42, 2, ""));
        // With display time 2, one virtual second leaves one, shown as "01" in the countdown view,
        // and the screen stays open.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("跳过 01", ((TextView) screen.findViewById(R.id.reverse_count)).getText().toString());
        assertFalse(screen.isFinishing());

        // The second virtual second empties the count, which must finish the screen and report
        // neither a skip nor a click.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        String report = leaveReport(42);
        assertTrue(report, report.contains("\"skip\":\"0\"") && report.contains("\"click\":\"0\""));
    }

    @Test
    public void tappingTheAdHandsItsLinkToTheDeepLinkManager() throws Exception {
        SplashActivity screen = open(ad(43, 3, "doubanradio://douban.fm/media/playRadio?id=5"));
        // Tapping the picture, not the skip button, must finish the screen and pass the jump link
        // to DeepLinkManager. That hand-off is seen only through the log under the
        // DeepLinkManager#push tag, where the query shows as {id=5}.
        screen.findViewById(R.id.splash_img).performClick();
        assertTrue(screen.isFinishing());
        boolean handed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeepLinkManager#push")) {
            // The flag is OR-ed over every log entry, so a matching entry counts wherever it
            // appears.
            handed |= item.msg.equals("[handle] schemeUrl: doubanradio://douban.fm/media/playRadio{id=5}");
        }
        assertTrue(handed);
        String report = leaveReport(43);
        assertTrue(report, report.contains("\"click\":\"1\""));
    }

    /** One start of the main screen: the startup steps after the privacy consent. */
    private static void start() {
        // lazyLoadHook is given a fresh FragmentActivity and subscribed without handlers; idling
        // the main looper then runs what it posted.
        StartupSteps.lazyLoadHook(Robolectric.buildActivity(FragmentActivity.class).setup().get()).subscribe();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSplashFetchedAtOneStartShowsAtTheNext() throws Exception {
        // the server's splash ads: one for its radio station, with a picture it serves
        CgiStubServer cgi = new CgiStubServer().start(0);
        // start(0) lets the stub take a free port, and baseUrl gives the address that CgiConfig
        // sends requests to. Radio 5 matches the jump link expected on the launched splash.
        cgi.putRadio(5L, Collections.emptyList());
        CgiConfig.setServer(cgi.baseUrl());
        PrivacyManager privacy = BaseContext.get().getManager(PrivacyManager.class);
        // The previous promote flag and the global consent are saved so that the finally block can
        // put them back for the other tests in the JVM.
        boolean agreed = privacy.hasPromote();
        boolean consent = PrivacyConsent.get();
        try {
            // the consent is stored (and the startup permission request made) as on an earlier start
            FragmentActivity earlier = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // The dialog is shown and confirmed only when consent was not yet given; the
            // permission check runs either way.
            if (!agreed) {
                privacy.checkOrShowPrivacyPromoteDialog(earlier, () -> kotlin.Unit.INSTANCE);
                ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            }
            privacy.checkRequestPermissionForStartup(earlier, null);
            // Clears the activities started so far, so that the polling below sees only what the
            // second start launches.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

            // the manager reads its database off the main thread, as the start does
            RxJavaPlugins.setIoSchedulerHandler(null);
            start();
            // The manager is fetched on a real io thread and the test blocks for the result, which
            // keeps its creation off the main thread.
            SplashManager splashes = Single.fromCallable(() -> BaseContext.get().getManager(SplashManager.class))
                    .subscribeOn(Schedulers.io()).blockingGet();
            // Polls up to 750 times at 20 ms, about fifteen seconds, idling the main looper each
            // time so that the work posted by the start and the download can run.
            for (int i = 0; i < 750 && splashes.getValidSplash() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("the first start stored no splash", splashes.getValidSplash());

            // The second start should launch SplashActivity with the stored splash;
            // getNextStartedActivity returns null until something is started, which keeps the loop
            // going.
            start();
            Intent shown = null;
            for (int i = 0; i < 750 && shown == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // If nothing was launched within the wait, shown is still null and this line throws
            // rather than failing an assertion.
            assertEquals(SplashActivity.class.getName(), shown.getComponent().getClassName());
            Splash splash = shown.getParcelableExtra(SplashActivity.ARG_SPLASH_INFO);
            assertEquals("doubanradio://douban.fm/media/playRadio?id=5", splash.getJumpScheme());
            File image = new File(shown.getStringExtra(SplashActivity.ARG_SPLASH_IMG_PATH));
            // The image path must name a file that BitmapFactory decodes to a positive width,
            // which shows the picture served by the stub was saved.
            assertTrue(BitmapFactory.decodeFile(image.getPath()).getWidth() > 0);
        } finally {
            // the runtime is shared by the tests of this JVM: its consent goes back to what it was
            Field cached = PrivacyManager.class.getDeclaredField("hasPromote");
            // Restores PrivacyManager's cached flag and its stored preference by reflection.
            // commit writes the preference synchronously, so the value is in place before the next
            // test starts.
            cached.setAccessible(true);
            cached.set(privacy, agreed);
            Field sp = PrivacyManager.class.getDeclaredField("sp");
            sp.setAccessible(true);
            ((SharedPreferences) sp.get(privacy)).edit().putBoolean("privacyAcknowledged", agreed).commit();
            PrivacyConsent.set(consent);
            // The server address is cleared before the stub stops, so that nothing is left
            // pointing at a stopped server.
            CgiConfig.setServer(null);
            cgi.stop();
        }
    }
}
