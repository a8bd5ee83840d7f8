package com.talderex.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talderex.model.Session;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.stub.server.ApiServerStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the job tests share: the app set up as WelcomeActivity's consent leaves it, against the API server stand-in. */
public final class Jobs {

    /** The running stand-in; while a test holds its lock, it answers nothing. */
    private static ApiServerStub server;

    private Jobs() {
    }

    /** Starts the stand-in on a free port, puts the device on Wi-Fi and runs the app's init as its first two screens do. */
    public static FMApp start() throws Exception {
        server = ApiServerStub.start(0);
        // a new process: no playback service is left running from an earlier test's
        MediaPlaybackService.isStarted = false;
        System.setProperty(FMApi.PROP_HOST, server.getUrl());
        System.setProperty(FMApi.PROP_TRUST_ALL, "true");
        FMApp app = FMApp.getFMApp();
        onWifi(app);
        app.initManagerAndApi();
        // as PlayActivity, the first screen after the welcome, does
        app.init();
        return app;
    }

    /** Puts the device on Wi-Fi. */
    public static void onWifi(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void stop() {
        ApiServerStub.stop();
        System.clearProperty(FMApi.PROP_HOST);
        System.clearProperty(FMApi.PROP_TRUST_ALL);
    }

    /** Signs the user in as LoginActivity leaves it: the session on the API and in the account. */
    public static void signIn(FMApp app, String name) throws Exception {
        Session session = app.getFmApi().login(name, "pw");
        app.getAccountManager().saveAccount(session, app.getFmApi().getUserInfo(), false);
    }

    /**
     * Builds the activity that the host started last, with the intent it was given, and draws its first frames
     * before the server answers (as on a device, where the network is slower than the first frame).
     */
    public static Activity open(Activity host) throws ClassNotFoundException {
        Intent intent = shadowOf(host).getNextStartedActivity();
        synchronized (server) {
            Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return page;
        }
    }

    /** Runs the main looper (with its clock) until the condition holds, letting background tasks answer. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        waitUntil(condition, 50);
    }

    /**
     * The same, moving the looper's clock by step ms for each 10 ms of real time: 10 runs it no
     * faster than the clock, as on a device, where a delay on the looper gives a task on real
     * threads that long to answer.
     */
    public static void waitUntil(BooleanSupplier condition, long step) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(10);
        }
    }

    /** The visible texts of the page, laid out on a screen tall enough for every row of its lists. */
    public static String shown(Activity page) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        return texts(root);
    }

    /** Runs 60 frames of the view's scroll (a pager's page change, a panel's slide): the host draws none. */
    public static void frames(View view) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    /** Makes the service a screen binds to, as the system does: each service's own binder for its intent. */
    public static void bind(Application app, Class<? extends Service> service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service),
                Robolectric.buildService(service).create().get().onBind(new Intent(app, service)));
    }

    /** Taps the middle of the view as a finger does: the touch goes to the view under it that takes it. */
    public static void tap(Activity page, View view) throws InterruptedException {
        synchronized (lock()) {
            settle();
            shown(page);
            press(page.getWindow(), view);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the middle of the view where the page's current layout puts it. */
    public static void touch(Activity page, View view) {
        touch(page.getWindow(), view);
    }

    /** Touches the middle of the view where the window's (a page's, a dialog's) current layout puts it. */
    public static void touch(Window window, View view) {
        press(window, view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's lock: while a test holds it, no answer comes. */
    private static Object lock() {
        return server != null ? server : Jobs.class;
    }

    /**
     * Lets the answers already sent and the frame they ask for reach the page before a tap: a frame after the press
     * lays a list out anew at the window's size, and the row it detaches drops its click, as on a device.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void press(Window window, View view) {
        press(window, view, 0, 0);
    }

    /** Drags a finger from the middle of the view, where the page's current layout puts it, dy pixels down (up when below 0). */
    public static void drag(Activity page, View view, int dy) {
        press(page.getWindow(), view, dy, 10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down on the middle of the view, moved dy pixels down in as many moves 16 ms apart, and lifted there. */
    private static void press(Window window, View view, int dy, int moves) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = window.getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / (float) moves, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * moves, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The visible texts under the view, in order. */
    public static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
