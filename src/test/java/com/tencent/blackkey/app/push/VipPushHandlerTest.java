/*
 * Signs in user 42 on a RuntimeTestApp runtime holding only the push manager, the user host and
 * the song rights repository. It runs the middle init link's step so the host is set up to take
 * pushes, then delivers an encoded VIP push through PushReceiver. Handling may finish after
 * onReceive returns, so the test polls the host's flagged uin before its final assertion.
 */
package com.tencent.blackkey.app.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.songinfo.SongRightRepository;
import com.tencent.blackkey.backend.startup.MiddleInitLink;
import com.tencent.blackkey.backend.user.MOOUserManagerHost;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.tme.platform.push.contracts.PushManager;
import com.tencent.tme.platform.push.impl.PushReceiver;
import com.tencent.blackkey.common.utils.StringCodec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A push with the user's new VIP state, taken by the handler that the user host (started by the init chain) registers,
 * makes the signed-in user a VIP: the uin that song links and song rights go by is flagged so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class VipPushHandlerTest {
    @Test
    public void aVipPushFlagsTheSignedInUser() throws Exception {
        RuntimeContext runtime = RuntimeTestApp.signIn("42", PushManager.class, MOOUserManagerHost.class, SongRightRepository.class);
        new MiddleInitLink().createStep(runtime).source().blockingAwait();
        MOOUserManagerHost host = runtime.getManager(MOOUserManagerHost.class);
        // Before the push the uin carries no VIP flag, so the last assertion can only pass through
        // the push.
        assertEquals("42", host.getUinWithVipFlag());

        String vip = new JSONObject().put("level", 1).put("vip_expire", "2099-01-01 10:00:00").toString();
        // type selects the VIP handler, target 1 with musicid 42 addresses the signed-in user
        // alone, and content carries the new VIP level and expiry; StringCodec then encodes the
        // whole as the channel sends it.
        String push = new JSONObject().put("type", VipPushHandler.PUSH_TYPE).put("target", 1).put("musicid", 42L)
                .put("pushID", 9L).put("content", vip).toString();
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("wns.push.to." + RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("push.data", new String[]{StringCodec.INSTANCE.encode(push)}));
        // 100 tries of 50 ms give the handler up to about five seconds.
        for (int i = 0; i < 100 && !host.getUinWithVipFlag().endsWith(MOOUserManagerHost.VIP_FLAG); i++) {
            Thread.sleep(50);
        }

        assertEquals("42" + MOOUserManagerHost.VIP_FLAG, host.getUinWithVipFlag());
    }
}
