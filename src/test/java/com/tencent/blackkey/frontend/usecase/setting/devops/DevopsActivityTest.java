/*
 * Sends a real module request through MusicRequestFactory to a local JDK HttpServer and checks the
 * devops header that arrives with it. start registers a host config in which host type 7 of
 * CGI_HOST maps to the local server's port, forces HTTP and installs CgiHostResolverImpl on
 * CycloneBuilder. stop undoes each of these and resets the host type to 0, because they are all
 * process-wide settings. The test fills the devops screen's environment name, key and ip fields
 * and confirms, sends a request, then clears and sends another, reading each arrival from the
 * queue the server's handler fills.
 */
package com.tencent.blackkey.frontend.usecase.setting.devops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.talderex.radio.R;
import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.adapters.network.CgiHostResolverImpl;
import com.tencent.blackkey.common.frameworks.runtime.BaseContext;
import com.tencent.blackkey.frontend.usecase.setting.debug.DebugHostTypeManager;
import com.tencent.qqmusiccommon.appconfig.CgiUtil;
import com.tencent.qqmusiccommon.cgi.request.JsonRequest;
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory;
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lib.cyclone.core.CycloneBuilder;
import sdk.cgi.base.config.Configs;
import sdk.cgi.base.host.HostConfig;

/**
 * The devops screen adds an environment under a host type: the host type is switched to it, and
 * the next module request goes to that host type's host carrying the environment; clearing takes
 * the environment off again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class DevopsActivityTest {
    /**
     * start registers this host name in Configs.hosts and stop removes it; its entry for host type
     * 7 maps to the local server.
     */
    private static final String CGI_HOST = "api.musicservice.example";


    private HttpServer server;
    /**
     * The server's handler thread fills this queue and the test thread polls it, so a blocking
     * queue passes each request between them.
     */
    private final BlockingQueue<String> arrived = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the host map is built.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Records the path and the devops header. getFirst returns null when the header is
            // missing, which prints as "null", and the check after clear relies on that.
            arrived.add(exchange.getRequestURI().getPath() + " devops=" + exchange.getRequestHeaders().getFirst("devops"));
            // Every request gets a 200 with the body {"code":0}.
            byte[] out = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // host type 7 of the CGI host points at this machine
        Configs.hosts.put(CGI_HOST, new HostConfig(CGI_HOST, CGI_HOST, CGI_HOST,
                Collections.singletonMap("7", "localhost:" + server.getAddress().getPort()), null));
        // HTTP is forced because the local server is a plain HttpServer, not an HttpsServer.
        CycloneBuilder.cgi.setOverrideForceHttp(true);
        CycloneBuilder.settings.setCgiHostResolver(new CgiHostResolverImpl());
    }

    @After
    public void stop() {
        CycloneBuilder.settings.setCgiHostResolver(null);
        CycloneBuilder.cgi.setOverrideForceHttp(false);
        Configs.hosts.remove(CGI_HOST);
        CgiUtil.setHostType(0);
        server.stop(0);
    }

    private String nextRequest() throws Exception {
        // Sends a Ping to fm.test.Service with empty params. The callbacks ignore the answer,
        // because the test reads what arrived at the server instead.
        MusicRequestFactory.send(MusicRequestFactory.create("fm.test.Service", "Ping", JsonRequest.fromParams(new JsonObject())).buildRequest(),
                new ResponseCallback<JsonElement>(JsonElement.class) {
                    @Override
                    public void onSuccess(JsonElement data) {
                    }

                    @Override
                    public void onError(int errorCode) {
                    }
                });
        // Waits up to 10 seconds for the next arrival. On timeout it returns null, which then
        // fails the string comparison.
        return arrived.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void anAddedEnvironmentTakesTheNextRequest() throws Exception {
        DevopsActivity screen = Robolectric.buildActivity(DevopsActivity.class,
                new Intent().putExtra("container_key", 1)).setup().get();
        ((EditText) screen.findViewById(R.id.et_env_name)).setText("story-7");
        ((EditText) screen.findViewById(R.id.et_key)).setText("7");
        ((EditText) screen.findViewById(R.id.et_ip)).setText("192.0.2.7");
        // After the confirm click, the main looper is idled so the click's main-thread work
        // finishes before the checks.
        screen.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming switched the host type to the key 7 and turned on the CGI user debug flag.
        assertEquals(7, BaseContext.get().getManager(DebugHostTypeManager.class).getHostType());
        assertTrue(CgiUtil.isUserDebug());
        // The request reaches /cgi-bin/musicu.fcg on the local server and carries the environment
        // name in its devops header.
        assertEquals("/cgi-bin/musicu.fcg devops=story-7", nextRequest());

        screen.findViewById(R.id.btn_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After clear, the request still arrives at the local server but carries no devops header.
        assertEquals("/cgi-bin/musicu.fcg devops=null", nextRequest());
    }
}
