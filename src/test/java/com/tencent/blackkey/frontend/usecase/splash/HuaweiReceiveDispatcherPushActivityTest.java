/*
 * Checks that the push dispatcher activity, opened with a VIEW intent, reads the wns_payload query
 * parameter and finishes during create. It must send the payload as exactly one broadcast in the
 * shape the push component uses when broadcast delivery is on. Global is initialised with the
 * application and switched to broadcast delivery before the activity is built.
 */
package com.tencent.blackkey.frontend.usecase.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tencent.component.thirdpartypush.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A Huawei push opens the dispatcher with the payload in its URI; it is handed on as a push broadcast and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HuaweiReceiveDispatcherPushActivityTest {

    @Test
    public void payloadIsBroadcastAsPush() {
        Application app = RuntimeEnvironment.getApplication();
        Global.init(app, null);
        Global.setNotifyPushByBroadcast(true);

        // The payload is URL-encoded, with %20 decoding to the space in "song 42". The trailing
        // "broken" parameter has no value and must not stop the payload from being read.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("push://dispatch?wns_payload=song%2042&broken"));
        HuaweiReceiveDispatcherPushActivity activity =
                Robolectric.buildActivity(HuaweiReceiveDispatcherPushActivity.class, open).create().get();

        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent push = sent.get(0);
        assertEquals("third.party.push.to." + app.getPackageName(), push.getAction());
        assertEquals("song 42", push.getStringExtra("push.data"));
        // The type extra defaults to -1 when absent, so reading 2 proves that the sender set it.
        assertEquals(2, push.getIntExtra("push.type", -1));
        assertTrue(push.getBooleanExtra("push.display", false));
    }
}
