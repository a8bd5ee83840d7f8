package com.talderex.radio.utils;

import static org.junit.Assert.fail;

import android.app.Activity;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.api.ApiError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** A token the server revoked ends, at its next refused call, in a signed-out app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RevokedSignInTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void revokedTokenSignsOut() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        // another sign-in of the account logs out there, which ends all its tokens
        app.getFmApi().login("fan", "pw");
        app.getFmApi().logout();
        // the next start signs in with the stored, now revoked, token
        app.getDoubanApi().setSession(app.getAccountManager().getSession());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            app.getFmApi().getUserInfo();
            fail();
        } catch (ApiError e) {
            ErrorHandler.handleException(page, e);
        }
        Jobs.waitUntil(() -> !app.getAccountManager().isLogin());
    }
}
