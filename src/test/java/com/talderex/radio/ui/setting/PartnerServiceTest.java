package com.talderex.radio.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.newview.activity.QQMusicAuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The settings screen's partner music service item: a signed-in user without the partner's membership and app taps OK on its
 * confirm screen and gets the partner app's download page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PartnerServiceTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void okOnTheConfirmScreenOpensTheDownloadPage() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Jobs.tap(settings, settings.findViewById(R.id.commonSettingItemQQPower));
        Activity confirm = Jobs.open(settings);
        // OK where the confirm screen, laid out at its window's size, puts it
        Jobs.touch(confirm, confirm.findViewById(R.id.tv_confirm));
        assertFalse(confirm.isFinishing());
        Intent page = shadowOf(confirm).getNextStartedActivity();
        assertEquals(WebViewQQMusicActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(QQMusicAuthActivity.QQ_MUSIC_DOWNLOAD, page.getStringExtra("webview_url"));
    }
}
