package com.tencent.blackkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.talderex.radio.Hologram;
import com.talderex.radio.Jobs;
import com.talderex.radio.MainEntrance;
import com.talderex.radio.R;
import com.tencent.blackkey.apn.ApnManager;
import com.tencent.blackkey.backend.adapters.ipc.MusicIPCService;
import com.tencent.blackkey.backend.frameworks.media.audio.controller.MediaSessionController;
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager;
import com.tencent.blackkey.backend.route.FlutterFragment;
import com.tencent.blackkey.backend.route.RouteManager;
import com.tencent.blackkey.backend.startup.step.block.StartupBlockManager;
import com.tencent.blackkey.backend.startup.step.PrivacyManager;
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime;
import com.tencent.blackkey.frontend.usecase.main.MainActivity;
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext;
import com.tencent.blackkey.backend.startup.StartupTimeRecorder;
import com.tencent.blackkey.common.utils.StringCodec;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;
import com.tencent.tme.platform.container.contracts.AppContainer;
import com.tencent.tme.platform.container.contracts.IAppContainer;
import com.tencent.tme.platform.container.impl.DispatcherActivity;
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAware;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware;
import com.tencent.tme.platform.lifecycle.contracts.PermissionGrantedEvent;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleStage;
import com.tencent.tme.platform.lifecycle.contracts.ManagerLifecycleEvent;
import com.tencent.tme.platform.push.impl.NotificationPushHandleActivity;
import com.tencent.tme.platform.push.impl.PushReceiver;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The container program's start as its host makes it: DoubanFMApplication, Tinker handing on to
 * ContainerApplication, MainEntrance and Hologram found by name, the init links' steps for each
 * lifecycle event and Hologram's lifecycle-aware classes; then its launcher screen, MainActivity,
 * behind the privacy consent, over the Flutter host's stand-in; its mini bar's play list and an app link
 * from outside, through the router, whose play starts the play service; a push tapped in its notification, whose radio
 * the mini bar's play button pauses. With
 * -Dcontainer.start.show=true it prints what ran and what shows (the README's second start command).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DoubanFMApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class ContainerStartTest {

    private static final boolean SHOW = Boolean.getBoolean("container.start.show");

    /**
     * As Android's runtime does before any app code, the process gets a default uncaught-exception handler (there it
     * ends the process; here it prints the crash): Tinker's handler, set as the app attaches, hands every crash on to
     * the handler it found, and threw a NullPointerException when the JVM had none.
     */
    @BeforeClass
    public static void runtimeHandler() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    private static CgiStubServer cgi;

    /** The CGI stand-in answers from the process start, as the server does a device's. */
    @BeforeClass
    public static void cgiServer() throws java.io.IOException {
        cgi = new CgiStubServer().start(0);
        CgiConfig.setServer(cgi.baseUrl());
    }

    @Test
    public void bootsThroughTheInitChainToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DoubanFMApplication);
        show("boot", "AppContainer", "InitChain", "InitLink", "LifecycleLoadController", "MainEntrance", "Tinker.DefaultAppLike");

        // Tinker's delegate found the entrance by name and built the runtime from it
        IAppContainer container = AppContainer.instance;
        assertEquals(MainEntrance.class, container.getMainEntrance().getClass());
        assertTrue(container.getModularContext() instanceof DoubanFMContext);

        // the privacy monitor hook, then the process start, the entrance and the granted permissions each ran
        // their links' steps, once
        assertEquals(Arrays.asList("pandora", "bootstrap", "early", "core", "middle", "create"),
                new ArrayList<>(StartupTimeRecorder.marks().keySet()));

        // Hologram's classes of those events are loaded
        List<String> loaded = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LifecycleLoadController")) {
            if (item.msg.contains(": loaded ")) {
                loaded.add(item.msg.substring(item.msg.indexOf(": loaded ") + 9));
            }
        }
        List<Object> events = Arrays.asList(LifecycleStage.class, ManagerLifecycleEvent.class, PermissionGrantedEvent.class);
        for (Class<? extends ILifecycleAware> aware : new Hologram().allLifecycleAware()) {
            LifecycleAware annotation = aware.getAnnotation(LifecycleAware.class);
            Class<?> event = annotation == null ? LifecycleStage.class : kotlin.jvm.JvmClassMappingKt.getJavaClass(annotation.event());
            if (events.contains(event)) {
                assertTrue(aware.getSimpleName() + " loaded", loaded.contains(aware.getSimpleName()));
            }
        }

        // (Tinker's loader takes one application per JVM: the first screen opens in the same test)
        // the launcher screen waits for the privacy consent: its content loads only after "agree"
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertFalse(StartupBlockManager.INSTANCE.getHasMainActivityLoaded());
        showTexts("privacy consent", consent.getWindow().getDecorView());

        consent.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        assertTrue(FrameworkRuntime.get(main).getManager(PrivacyManager.class).hasPromote());
        // then the Flutter host loads: the home route opens, and on a first start the welcome route above it;
        // the mini player bar shows
        assertTrue(StartupBlockManager.INSTANCE.getHasMainActivityLoaded());
        assertEquals("route_welcome", RouteManager.getTopRouteName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.miniBarView).getVisibility());
        if (SHOW) {
            System.out.println("== main screen " + main.getClass().getSimpleName() + ", route " + RouteManager.getTopRouteName());
        }
        showTexts("main screen", main.getWindow().getDecorView());

        // the mini bar's list button opens the play list route
        main.findViewById(R.id.miniBarList).performClick();
        idleUntil(() -> "route_mini_bar_play_list".equals(RouteManager.getTopRouteName()));

        // an app link from outside, through the dispatcher, waits behind the welcome route of this first start
        // and plays its radio through the router once the routes above home are closed
        Jobs.onWifi(app);
        ApnManager.init(app);
        screen.pause();
        Robolectric.buildActivity(DispatcherActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("doubanradio://douban.fm/media/playRadio?id=5"))).setup().pause().stop().destroy();
        screen.resume();
        IAudioMediaPlayManager player = FrameworkRuntime.get(main).getManager(IAudioMediaPlayManager.class);
        FragmentManager pages = main.getSupportFragmentManager();
        ((FlutterFragment) pages.findFragmentByTag("route_mini_bar_play_list")).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0L, player.getLastSessionId());
        ((FlutterFragment) pages.findFragmentByTag("route_welcome")).close();
        idleUntil(() -> player.getLastSessionId() == 5L);

        // the play's connection started the play service beside the player; its session holds the player's state
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MusicIPCService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MusicIPCService.class, started).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(player.isPlayingState() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, FrameworkRuntime.get(main)
                .getManager(MediaSessionController.class).getMediaSession().getController().getPlaybackState().getState());

        // a push for every user is posted as a notification, one for another user is not; the tap's handler screen
        // hands the radio on and closes, and the main screen, resumed, plays it
        JsonObject song = new JsonObject();
        song.addProperty("id", 9001L);
        song.addProperty("type", 0);
        song.addProperty("mid", "mid9001");
        song.addProperty("name", "Song 9001");
        song.addProperty("switch", 1);
        cgi.putSong(song);
        cgi.putRadio(9L, Collections.singletonList("0_9001"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new PushReceiver().onReceive(app, new Intent("wns.push.to." + app.getPackageName()).putExtra("push.data",
                new String[]{push(3, 9), push(1, 7)}));
        idleUntil(() -> shadowOf(notifications).size() > 0);
        assertEquals(1, shadowOf(notifications).size());
        screen.pause();
        ActivityController<NotificationPushHandleActivity> handler = Robolectric.buildActivity(NotificationPushHandleActivity.class,
                shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(handler.get().isFinishing());
        handler.pause().stop().destroy();
        screen.resume();
        idleUntil(() -> player.getLastSessionId() == 9L && player.isPlayingState());
        // on the home page the mini bar lies in the window, and a finger on its play button pauses the radio
        View root = main.getWindow().getDecorView(), play = main.findViewById(R.id.miniBarPlay);
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        play.getLocationInWindow(at);
        if (SHOW) {
            System.out.println("== playing: mini bar's play button at " + at[0] + "," + at[1] + " in " + root.getWidth() + "x" + root.getHeight());
        }
        showTexts("playing", root);
        assertTrue(at[1] + play.getHeight() <= root.getHeight());
        Jobs.touch(main, play);
        idleUntil(() -> !player.isPlayingState());
        CgiConfig.setServer(null);
        cgi.stop();
    }

    /** A WNS push of a radio's link, for every user (target 3) or for user 42 (target 1), as the channel encodes it. */
    private static String push(int target, long radio) throws org.json.JSONException {
        String content = new JSONObject().put("pushId", radio).put("title", "radio " + radio)
                .put("url", "doubanradio://douban.fm/media/playRadio?id=" + radio).toString();
        return StringCodec.INSTANCE.encode(new JSONObject().put("type", 1).put("target", target).put("musicid", 42L)
                .put("pushID", radio).put("content", content).toString());
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void showTexts(String screen, View view) {
        if (!SHOW || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("== " + screen + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showTexts(screen, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void show(String stage, String... tags) {
        if (!SHOW) {
            return;
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (Arrays.asList(tags).contains(item.tag)) {
                System.out.println("== " + stage + " " + item.tag + ": " + item.msg);
            }
        }
    }
}
