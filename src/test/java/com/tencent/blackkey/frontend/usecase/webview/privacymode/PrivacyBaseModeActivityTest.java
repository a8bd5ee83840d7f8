/*
 * Walks through the privacy consent path from refusal to agreement. Cancelling the promote dialog
 * must start PrivacyBaseModeActivity without running the start callback or storing consent. In
 * that page, an app-scheme url from the web view must show the consent dialog again. Confirming it
 * must run the callback, store consent, finish the page and close the first dialog.
 */
package com.tencent.blackkey.frontend.usecase.webview.privacymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.talderex.radio.R;
import com.tencent.blackkey.apn.ApnManager;
import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.startup.step.PrivacyManager;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import kotlin.Unit;

/**
 * Refusing the privacy terms opens the basic-mode page instead of the app; agreeing there (the
 * page's "alert" call through the web bridge, then the dialog it shows) stores the consent and
 * goes on with the start that waited for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class PrivacyBaseModeActivityTest {

    @Test
    public void refusedTermsLeadToBasicModeWhereAgreeingGoesOn() {
        RuntimeContext runtime = ((IModularContextProvider) RuntimeEnvironment.getApplication()).getModularContext();
        ApnManager.init(RuntimeEnvironment.getApplication());
        PrivacyManager privacy = runtime.getManager(PrivacyManager.class);
        AppCompatActivity start = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the lambda set the flag, because locals captured by a lambda
        // must be effectively final.
        boolean[] started = {false};
        // The callback returns Unit.INSTANCE because it is a Kotlin function type called from
        // Java.
        privacy.checkOrShowPrivacyPromoteDialog(start, () -> {
            started[0] = true;
            return Unit.INSTANCE;
        });
        Dialog consent = ShadowDialog.getLatestDialog();

        consent.findViewById(R.id.cancel).performClick();
        // Cancelling is expected to start the basic-mode page from the same activity, and
        // shadowOf(start) records that intent.
        Intent basicMode = shadowOf(start).getNextStartedActivity();
        assertEquals(PrivacyBaseModeActivity.class.getName(), basicMode.getComponent().getClassName());
        assertFalse(started[0]);
        assertFalse(privacy.hasPromote());

        // The page is built from the intent that the cancel produced, so it receives whatever
        // extras that intent carries.
        PrivacyBaseModeActivity page = Robolectric.buildActivity(PrivacyBaseModeActivity.class, basicMode).setup().get();
        WebView web = page.findViewById(R.id.web_privacy_frame);
        // The shadow web view records the last url loaded without making any network request.
        assertEquals("https://privacy.example/m/basicmode.html", shadowOf(web).getLastLoadedUrl());
        // the page's "agree" calls the app through the bridge; the terms show again over the page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "doubanradio://douban.fm/privacy/alert"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // The identity comparison checks that a new dialog is shown rather than the first one
        // being reused.
        assertTrue(again != consent && again.isShowing());

        again.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started[0]);
        assertTrue(privacy.hasPromote());
        assertTrue(page.isFinishing());
        // The first, cancelled dialog must also be closed by the end.
        assertFalse(consent.isShowing());
    }
}
