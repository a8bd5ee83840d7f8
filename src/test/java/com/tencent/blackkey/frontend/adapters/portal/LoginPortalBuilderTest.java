/*
 * Builds a PortalConfig through LoginPortalBuilder and hands it to PortalManager.init. The builder
 * is injected with the application before it builds, and its build is then called twice on the
 * same config builder. The size check below shows that the sign-in portal ends up in the config
 * only once.
 */
package com.tencent.blackkey.frontend.adapters.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lib.common.portal.PortalConfig;
import lib.common.portal.PortalManager;

/** The login builder adds the sign-in portal to the configuration that the portal manager is started with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginPortalBuilderTest {

    @Test
    public void loginPortalReachesTheManager() {
        Application app = RuntimeEnvironment.getApplication();
        PortalConfig.PortalBuilder builder = PortalConfig.newBuilder(app);
        builder.setAppName("radio");
        LoginPortalBuilder login = new LoginPortalBuilder();
        login.onInjected(app);
        login.build(builder);
        // The second build call must not add a second portal; the size assertion below checks
        // this.
        login.build(builder);

        PortalConfig config = builder.build();
        PortalManager.init(config);

        // PortalManager is a single shared object, so assertSame requires it to hold this exact
        // config instance.
        assertSame(config, PortalManager.INSTANCE.getConfig());
        assertEquals(1, config.getPortals().size());
        assertEquals("login", config.getPortals().get(0).getName());
    }
}
