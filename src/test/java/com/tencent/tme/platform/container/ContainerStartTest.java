package com.tencent.tme.platform.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.blackkey.DoubanFMApplication;
import com.tencent.tme.platform.container.contracts.AppContainer;
import com.tencent.tme.platform.container.contracts.IAppContainer;
import com.tencent.tme.platform.container.impl.ContainerApplication;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The container program's start as its host starts it: DoubanFMApplication, Tinker's delegate
 * ContainerApplication, MainEntrance and Hologram found by name, the init chain's steps for each
 * lifecycle event, Hologram's managers, then the first screen (the privacy consent over the main
 * activity). Prints what ran and what shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DoubanFMApplication.class)
public class ContainerStartTest {
    private static final String MAIN_ACTIVITY = "com.tencent.blackkey.frontend.usecase.main.MainActivity";

    @Test
    @Ignore("the start stops at DoubanFMContext until ModularConfigMapping, ModularManagerMapping and Hologram"
            + " are in the build (they name managers, adapters and configs of the services and screens parts)")
    public void bootsThroughTheInitChainToTheFirstScreen() throws Exception {
        DoubanFMApplication app = (DoubanFMApplication) RuntimeEnvironment.getApplication();
        IAppContainer container = AppContainer.instance;
        System.out.println("[start] application " + app.getClass().getName()
                + " -> Tinker delegate " + ContainerApplication.class.getName());
        System.out.println("[start] entrance " + container.getMainEntrance().getClass().getName()
                + ", provider " + Class.forName(app.getPackageName() + ".Hologram").getName());
        assertEquals("com.talderex.radio.MainEntrance", container.getMainEntrance().getClass().getName());
        assertEquals(6, container.getMainEntrance().getInitChainLinks().size());

        printLogs("[boot]");
        List<String> events = new ArrayList<>();
        for (LifecycleEvent event : loadedEvents()) {
            events.add(event.getClass().getSimpleName());
        }
        System.out.println("[boot] lifecycle events so far: " + events);
        assertTrue(events.contains("LifecycleStage"));
        assertTrue(events.contains("ManagerLifecycleEvent"));

        Class<?> mainClass;
        try {
            mainClass = Class.forName(MAIN_ACTIVITY);
        } catch (ClassNotFoundException e) {
            System.out.println("[screen] " + MAIN_ACTIVITY + " is not in the build: no screen opens");
            return;
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends FragmentActivity> controller =
                Robolectric.buildActivity((Class<? extends FragmentActivity>) mainClass).setup();
        Activity main = controller.get();
        ShadowLooper.idleMainLooper();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy consent shows over the main activity", consent);
        TextView content = consent.findViewById(com.talderex.radio.R.id.content);
        System.out.println("[screen] " + main.getClass().getSimpleName() + " shows the privacy consent: "
                + (content == null ? "" : content.getText().toString().split("\n")[0]));
        consent.findViewById(com.talderex.radio.R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        printLogs("[agreed]");
        events.clear();
        for (LifecycleEvent event : loadedEvents()) {
            events.add(event.getClass().getSimpleName());
        }
        System.out.println("[screen] consent given; lifecycle events: " + events);
        assertTrue(events.contains("LifecycleEvent2"));
    }

    @SuppressWarnings("unchecked")
    private static List<LifecycleEvent> loadedEvents() throws Exception {
        java.lang.reflect.Field field = AppContainer.class.getDeclaredField("mLifecycleLoader");
        field.setAccessible(true);
        Object controller = field.get(AppContainer.instance);
        return (List<LifecycleEvent>) controller.getClass().getMethod("getLoadedEvents").invoke(controller);
    }

    private static int printed;

    /** The container's own log lines since the last call: the init chain, the loads, the start. */
    private static void printLogs(String prefix) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = printed; i < logs.size(); i++) {
            ShadowLog.LogItem item = logs.get(i);
            if (item.tag.startsWith("InitChain") || item.tag.startsWith("InitLink")
                    || item.tag.startsWith("LifecycleLoadController") || item.tag.startsWith("AppContainer")
                    || item.tag.startsWith("MainEntrance") || item.tag.startsWith("Startup")
                    || item.tag.startsWith("FlutterStartup")) {
                System.out.println(prefix + " " + item.tag + ": " + item.msg);
            }
        }
        printed = logs.size();
    }
}
