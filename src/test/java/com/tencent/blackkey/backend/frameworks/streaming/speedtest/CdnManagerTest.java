/*
 * Checks that CdnManager, given a host list whose first entry no longer answers, ends up using the
 * second host, the one that served the speed test. One CgiStubServer is started and stopped to get
 * an unreachable address, which is listed before a live server's address. The test then waits up
 * to about five seconds for getCdn to report the live host.
 */
package com.tencent.blackkey.backend.frameworks.streaming.speedtest;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.blackkey.apn.ApnManager;
import com.tencent.blackkey.backend.adapters.cdn.CdnAdapter;
import com.tencent.blackkey.common.frameworks.config.EmptyConfigManager;
import com.tencent.blackkey.common.frameworks.config.IConfigManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/** The CDN in use is the host of the server's list that served the test file, not the first one listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CdnManagerTest {
    private CgiStubServer server;

    @After
    public void tearDown() {
        CgiConfig.setServer(null);
        server.stop();
    }

    @Test
    public void picksTheHostThatPassedTheSpeedTest() throws Exception {
        // A server started and stopped at once leaves an address whose port no longer accepts
        // connections.
        CgiStubServer gone = new CgiStubServer().start(0);
        String deadHost = gone.baseUrl() + "/cdn/";
        gone.stop();
        server = new CgiStubServer().start(0);
        String liveHost = server.baseUrl() + "/cdn/";
        server.setCdnHosts(Arrays.asList(deadHost, liveHost));
        CgiConfig.setServer(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        ApnManager.init(app);
        CdnAdapter adapter = new CdnAdapter();
        // Forwards every CdnConfig method to CdnAdapter, except one that is made to return false.
        CdnConfig config = (CdnConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CdnConfig.class},
                (proxy, method, args) -> "isChinaUnicom".equals(method.getName()) ? false : method.invoke(adapter, args));
        IConfigManager configManager = new EmptyConfigManager();
        // getConfig returns the CdnConfig proxy, and getManager returns the empty config manager
        // for any class.
        RuntimeContext context = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RuntimeContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getConfig": return config;
                        case "getManager": return configManager;
                        case "getRootContext": return app;
                        default: return null;
                    }
                });
        CdnManager manager = new CdnManager();
        manager.onCreate(context);

        String cdn = manager.getCdn();
        // The host may change after onCreate returns, so getCdn is polled every 50 ms, at most 100
        // times (about 5 seconds).
        for (int i = 0; i < 100 && !liveHost.equals(cdn); i++) {
            Thread.sleep(50);
            cdn = manager.getCdn();
        }
        assertEquals(liveHost, cdn);
        // Destroyed so the manager's work ends with the test.
        manager.onDestroy(context);
    }
}
