/*
 * Opens ScanActivity under Robolectric with container_key 1. Before that, the test fetches the
 * app's runtime, initialises ApnManager, and sets a scan callback on UserExecutor that records
 * each code. Codes are fed in through the scan view's deliverResult. The test then reads the tips
 * views, whether the screen is finishing, the start-up url that DeepLinkManager keeps, and the
 * recorded codes.
 */
package com.tencent.blackkey.frontend.usecase.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talderex.radio.R;
import com.tencent.blackkey.apn.ApnManager;
import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.api.executors.user.UserExecutor;
import com.tencent.blackkey.backend.deeplink.DeepLinkManager;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.scanlib.ui.ScanCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * The scan screen takes only the app's own codes: one is handed to the deep-link manager and to the
 * waiting scan command, and the screen closes; any other code is refused with a tip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class ScanActivityTest {

    @Test
    public void anAppCodeIsHandedToTheDeepLinkManager() {
        RuntimeContext runtime = ((IModularContextProvider) RuntimeEnvironment.getApplication()).getModularContext();
        ApnManager.init(RuntimeEnvironment.getApplication());
        List<String> scanned = new ArrayList<>();
        // The callback returns Unit.INSTANCE because from Java it implements a Kotlin function
        // type that returns Unit.
        UserExecutor.setScanResultCallback(code -> {
            scanned.add(code);
            return Unit.INSTANCE;
        });
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class,
                new Intent().putExtra("container_key", 1)).setup().get();
        ScanCodeView camera = screen.findViewById(R.id.scan_view);

        // An https link is not one of the app's codes. deliverResult still returns true, but the
        // tips view shows the title "Error !" and the screen stays open.
        assertTrue(camera.deliverResult("https://example.com/radio/42"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vs_tips).getVisibility());
        assertEquals("Error !", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(screen.isFinishing());

        String code = "doubanradio://douban.fm/media/playRadio?id=42";
        // A code in the app's own scheme is taken, and the screen starts finishing.
        assertTrue(camera.deliverResult(code));
        assertTrue(screen.isFinishing());
        // String.valueOf of the kept start-up url gives the scheme, host and path followed by the
        // query printed as {id=42}.
        assertEquals("doubanradio://douban.fm/media/playRadio{id=42}",
                String.valueOf(runtime.getManager(DeepLinkManager.class).getStartUpUrl()));
        // Only the accepted code reaches the scan callback; the refused link never does.
        assertEquals(Collections.singletonList(code), scanned);
    }
}
