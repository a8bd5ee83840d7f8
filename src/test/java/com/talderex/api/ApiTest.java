/*
 * Runs Api against the local server from ApiServerStub. It signs in, fetches a channel's playlist,
 * and checks that a song sent with type b drops out of the next list and shows up among the banned
 * songs. It also checks the ApiError fields for a missing song and for a request after logout. A
 * second test uses a JDK HttpServer to check that AndroidHttpClient, with an XmlCookieStore, sends
 * back every cookie it was set.
 */
package com.talderex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talderex.radio.stub.server.ApiServerStub;
import com.talderex.api.http.HttpRequest;
import com.talderex.api.http.RequestParams;
import com.talderex.radio.api.FMApiPaths;

import priberix.net.AndroidHttpClient;
import priberix.net.XmlCookieStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/** The API client signs in, draws a channel's playlist, bans a song, and parses the server's errors (against the server stand-in); the older HTTP client sends each cookie it was set back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiTest {
    @After
    public void stop() {
        // Stops the server after each test, even one that failed midway, so every test starts its
        // own server on a free port.
        ApiServerStub.stop();
    }

    @Test
    public void loginPlaylistAndBan() throws Exception {
        String host = ApiServerStub.start(0).getUrl().substring("https://".length());
        Api api = new Api(RuntimeEnvironment.getApplication(), "key", "secret", "http://localhost", "udid1");
        api.setOnConfigHttpRequest(new Api.OnConfigHttpRequest() {
            public void config(HttpRequest request) {
            }

            public boolean trustAll(HttpRequest request) {
                return true;
            }
        });
        api.setOAuth2Url(api.url(host, FMApiPaths.TOKEN, true));
        assertNotNull(api.login("tester", "secret1", true).accessToken);

        String first = playlist(api, host, "n", null).get(0).getAsJsonObject().get("sid").getAsString();
        // Type b with the first song's sid must return a list without that song, and the banned
        // list must then start with it.
        for (JsonElement song : playlist(api, host, "b", first)) {
            assertFalse(first.equals(song.getAsJsonObject().get("sid").getAsString()));
        }
        JsonObject banned = JsonParser.parseString(api.get(api.url(host, FMApiPaths.BANNED_SONGS, true))).getAsJsonObject();
        assertEquals(first, banned.getAsJsonArray("songs").get(0).getAsJsonObject().get("sid").getAsString());

        try {
            api.get(api.url(host, FMApiPaths.withId(FMApiPaths.SONG, "1"), true));
            // This line is reached only if no ApiError was thrown, and it fails the test.
            assertTrue(false);
        } catch (ApiError e) {
            assertEquals(404, e.status);
            assertEquals(2017, e.code);
        }
        api.logout();
        try {
            // After logout, a request for created song lists must fail with code 102.
            api.get(api.url(host, FMApiPaths.CREATED_SONGLISTS, true));
            assertTrue(false);
        } catch (ApiError e) {
            assertEquals(102, e.code);
        }
    }

    @Test
    public void androidHttpClientSendsEachSetCookieBack() throws Exception {
        List<String> cookies = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // Records the Cookie header of each request: null for the first, which carries none,
            // and both cookies for the second.
            cookies.add(x.getRequestHeaders().getFirst("Cookie"));
            x.getResponseHeaders().add("Set-Cookie", "a=1");
            x.getResponseHeaders().add("Set-Cookie", "b=2");
            // Two is the byte length of the body {} written next.
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("{}".getBytes());
            x.close();
        });
        server.start();
        AndroidHttpClient client = AndroidHttpClient.newInstance();
        client.setCookieStore(new XmlCookieStore(RuntimeEnvironment.getApplication()));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // the client refuses the main thread
        Executors.newSingleThreadExecutor().submit(() -> client.getString(url) + client.getString(url)).get();
        client.close();
        server.stop(0);
        // The second request must send both cookies set by the first, joined by a semicolon with
        // no space.
        assertEquals("a=1;b=2", cookies.get(1));
    }

    private static com.google.gson.JsonArray playlist(Api api, String host, String type, String sid) throws Exception {
        RequestParams p = new RequestParams();
        p.put("type", type);
        p.put("channel", "2");
        // The sid is sent only when one is given, as for the type b request.
        if (sid != null) {
            p.put("sid", sid);
        }
        JsonObject o = JsonParser.parseString(api.get(api.url(host, FMApiPaths.PLAYLIST, true), p)).getAsJsonObject();
        assertTrue(o.getAsJsonArray("song").size() > 0);
        return o.getAsJsonArray("song");
    }
}
