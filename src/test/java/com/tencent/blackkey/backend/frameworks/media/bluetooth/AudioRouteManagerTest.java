/*
 * Drives AudioRouteManager with Robolectric broadcasts to check that plugging in a wired headset
 * changes the current route. In the first test it also sends a route-changed broadcast carrying
 * the route type and an AudioGearInfo. The runtime proxy supplies only the application, from
 * getRootContext. Each test calls onCreate, then start before the plug broadcast, then idles the
 * main looper so the broadcast is delivered, and stops the manager at the end. The second test
 * does not grant the Bluetooth connect permission and expects the same route change.
 */
package com.tencent.blackkey.backend.frameworks.media.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.List;

/** Plugging in a wired headset changes the audio route, and the change is broadcast to the notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRouteManagerTest {
    @Test
    public void headsetPlugChangesTheRouteToTheWiredHeadsetAndBroadcastsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the runtime permission in the shadow application; the second test leaves it out
        // on purpose.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        RuntimeContext runtime = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> method.getName().equals("getRootContext") ? app : null);
        AudioRouteManager manager = new AudioRouteManager();
        manager.onCreate(runtime);
        // The route after onCreate, before any broadcast, is 4. After the plug the test expects 1.
        assertEquals(4, manager.getCurrentAudioRoute());
        manager.start();

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // The AudioManager flag is set first, so a manager that queries AudioManager when the
        // broadcast arrives sees a wired headset. The state extra 1 is the platform's value for a
        // plugged-in headset.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Robolectric delivers broadcasts through the main looper; idle runs the queued receivers
        // so the route is updated before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, manager.getCurrentAudioRoute());
        assertEquals(1, manager.getGearType());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // getBroadcastIntents lists every broadcast sent through the app, including the test's own
        // plug intent. The manager's route-changed intent is expected to be the last one.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(AudioRouteManager.ACTION_AUDIO_ROUTE_CHANGED, last.getAction());
        // The default 0 makes a missing extra fail against the expected 1.
        assertEquals(1, last.getIntExtra(AudioRouteManager.KEY_AUDIO_ROUTE_TYPE, 0));
        assertTrue(last.getParcelableExtra(AudioRouteManager.KEY_GEAR_INFO) instanceof AudioGearInfo);
        manager.stop();
    }

    /**
     * Without BLUETOOTH_CONNECT granted, onCreate and start must still work and the plug must
     * still give route 1. Gear info and the broadcast are not checked here.
     */
    @Test
    public void withoutBluetoothConnectAHeadsetPlugStillChangesTheRoute() {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeContext runtime = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> method.getName().equals("getRootContext") ? app : null);
        AudioRouteManager manager = new AudioRouteManager();
        manager.onCreate(runtime);
        manager.start();

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, manager.getCurrentAudioRoute());
        manager.stop();
    }
}
