package com.talderex.radio.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talderex.api.Api;
import com.talderex.api.ApiError;
import com.talderex.api.http.HttpRequest;
import com.talderex.api.http.RequestParams;
import com.talderex.radio.api.FMApiPaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The API stand-in signs a user in, draws a channel's playlist and leaves out a banned song afterwards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServerStubTest {
    @After
    public void stop() {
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
        for (JsonElement song : playlist(api, host, "b", first)) {
            assertFalse(first.equals(song.getAsJsonObject().get("sid").getAsString()));
        }
        JsonObject banned = JsonParser.parseString(api.get(api.url(host, FMApiPaths.BANNED_SONGS, true))).getAsJsonObject();
        assertEquals(first, banned.getAsJsonArray("songs").get(0).getAsJsonObject().get("sid").getAsString());

        try {
            api.get(api.url(host, FMApiPaths.withId(FMApiPaths.SONG, "1"), true));
            assertTrue(false);
        } catch (ApiError e) {
            assertEquals(404, e.status);
            assertEquals(2017, e.code);
        }
        api.logout();
        try {
            api.get(api.url(host, FMApiPaths.CREATED_SONGLISTS, true));
            assertTrue(false);
        } catch (ApiError e) {
            assertEquals(102, e.code);
        }
    }

    private static com.google.gson.JsonArray playlist(Api api, String host, String type, String sid) throws Exception {
        RequestParams p = new RequestParams();
        p.put("type", type);
        p.put("channel", "2");
        if (sid != null) {
            p.put("sid", sid);
        }
        JsonObject o = JsonParser.parseString(api.get(api.url(host, FMApiPaths.PLAYLIST, true), p)).getAsJsonObject();
        assertTrue(o.getAsJsonArray("song").size() > 0);
        return o.getAsJsonArray("song");
    }
}
