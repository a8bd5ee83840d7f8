/*
 * Registers the test object itself on the default EventBus, then calls onResp on the payment entry
 * screen with a cancelled PayResp. It checks that exactly one WechatPayEvent arrived carrying that
 * response, and that the screen is finishing. Unregistering in finally keeps the default bus from
 * holding this instance into later tests.
 */
package com.talderex.radio.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.events.bus.model.WechatPayEvent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The chat app's answer to a payment goes out on the app's event bus, and the entry screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WXPayEntryActivityTest {
    private final List<WechatPayEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(WechatPayEvent event) {
        // EventBus delivers on the posting thread by default, so the list is filled during onResp
        // and can be checked right after it.
        events.add(event);
    }

    @Test
    public void payAnswerIsPostedAndTheScreenCloses() {
        EventBus.getDefault().register(this);
        try {
            WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
            PayResp resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;

            activity.onResp(resp);

            assertEquals(1, events.size());
            // assertSame requires the event to wrap this very response object, not a copy.
            assertSame(resp, events.get(0).getResp());
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
