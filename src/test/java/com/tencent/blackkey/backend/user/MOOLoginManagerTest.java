/*
 * Runs MOOLoginManager's sign-in three times against a local CGI stub server, recording each
 * listener callback in one list as "signed in" or as the failure message. The first attempt runs
 * with no client package installed, and the second runs after Robolectric's package manager shadow
 * has installed one. The third runs after logout so the account id can be compared with the first
 * sign-in. waitFor idles the main looper between short sleeps so that work posted to the main
 * thread can run.
 */
package com.tencent.blackkey.backend.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.frameworks.login.UserManager;
import com.tencent.blackkey.backend.frameworks.login.persistence.AccountType;
import com.tencent.blackkey.backend.userdata.UserFavSongManager;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A QQ sign-in: without the QQ client the user hears QQ's error; with it, QQ's code signs in at the
 * login server, the user is kept and the user's favourites load from the server; signing in again
 * finds the same account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class MOOLoginManagerTest {

    @Test
    public void qqSignInNeedsTheClientAndSignsInAtTheServer() throws Exception {
        CgiStubServer server = new CgiStubServer().start(0);
        // The CGI config points at the stub, and the finally block resets it and stops the stub
        // even when an assertion fails.
        CgiConfig.setServer(server.baseUrl());
        try {
            RuntimeContext runtime = ((IModularContextProvider) RuntimeEnvironment.getApplication()).getModularContext();
            List<String> results = new ArrayList<>();
            LoginStateListener listener = new LoginStateListener() {
                @Override
                public void onLoginSuccess() {
                    results.add("signed in");
                }

                @Override
                public void onLoginFailed(UserManager.LoginResult result) {
                    results.add(result.getError().getMessage());
                }
            };
            MOOLoginManager login = runtime.getManager(MOOLoginManager.class);
            // No client package is installed yet, so this attempt must end in a failure message.
            login.login(listener, AccountType.QQ, false, null);
            waitFor(results, 1);

            PackageInfo qq = new PackageInfo();
            qq.packageName = "com.tencent.mobileqq";
            // Registering a package under the client's name is the only change made before the
            // second attempt.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
            login.login(listener, AccountType.QQ, false, null);
            waitFor(results, 2);
            // This checks both order and wording: the first attempt's failure message, then
            // exactly one success.
            assertEquals(List.of("QQ is not installed", "signed in"), results);

            UserManager users = runtime.getManager(UserManager.class);
            assertTrue(users.isLogin());
            // The id that is signed in must also be the one stored as the last id.
            assertEquals(users.uin(), users.getLastUin());
            // The favourites list for the new user, fetched through the stub, must be empty.
            assertEquals(Collections.emptyList(), runtime.getManager(UserFavSongManager.class).getUserFavSongList(true).blockingGet());

            // The id is kept from before logout so it can be compared after signing in again with
            // the same account type.
            String uin = users.uin();
            users.logout();
            login.login(listener, AccountType.QQ, false, null);
            waitFor(results, 3);
            assertEquals(uin, users.uin());
        } finally {
            CgiConfig.setServer(null);
            server.stop();
        }
    }

    private static void waitFor(List<String> results, int count) throws InterruptedException {
        // Polls up to 200 times with 20 ms sleeps, about four seconds in all, and returns quietly
        // on timeout. A shortfall is then reported by the caller's later assertions.
        for (int i = 0; i < 200 && results.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
