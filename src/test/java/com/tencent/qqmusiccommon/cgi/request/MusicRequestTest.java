/*
 * Starts a local CGI stub server for each test, points CgiConfig at it, and sends module calls
 * through MusicRequestFactory. The helper turns each callback into one awaited result. A favourite
 * written with BatchSetFavV2 is read back with ListFavId from the same stub, so the stub keeps
 * what was written for the rest of the test. Module errors arrive as the integer passed to
 * onError, not as an exception.
 */
package com.tencent.qqmusiccommon.cgi.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Module calls go out as module/method JSON and come back as data, or as the module's error code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicRequestTest {
    private CgiStubServer server;

    @Before
    public void start() throws Exception {
        server = new CgiStubServer().start(0);
        // CgiConfig is pointed at this stub's base URL so that every request made in the test
        // reaches it.
        CgiConfig.setServer(server.baseUrl());
    }

    @After
    public void stop() {
        // CgiConfig holds the server in static state, so it is reset here; otherwise later tests
        // would still point at this stopped stub.
        CgiConfig.setServer(null);
        server.stop();
    }

    /** Sends one module call and waits for its outcome: the data, or the error code. */
    private Object call(String module, String method, JsonObject params) throws Exception {
        // One future carries either outcome: a JsonElement on success or a boxed Integer error
        // code. Callers tell the two apart by type, as the error test does with instanceof.
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        MusicRequestFactory.send(MusicRequestFactory.create(module, method, JsonRequest.fromParams(params)).buildRequest(),
                new ResponseCallback<JsonElement>(JsonElement.class) {
                    @Override
                    public void onSuccess(JsonElement data) {
                        outcome.complete(data);
                    }

                    @Override
                    public void onError(int errorCode) {
                        outcome.complete(errorCode);
                    }
                });
        // Waits at most ten seconds; if neither callback runs, get throws TimeoutException and the
        // test fails instead of hanging.
        return outcome.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void aFavouriteWrittenIsListed() throws Exception {
        // The write is for uin "42", with id 1001 in bizIdList and type 2 in exSongTypeList at the
        // same index.
        JsonObject write = new JsonObject();
        write.addProperty("uin", "42");
        write.addProperty("op", 1);
        JsonArray ids = new JsonArray();
        ids.add(1001L);
        write.add("bizIdList", ids);
        JsonArray types = new JsonArray();
        types.add(2);
        write.add("exSongTypeList", types);
        Object written = call("fm.mooFav.MooFavService", "BatchSetFavV2", write);
        // The reply's successIdList holds the id that was written.
        assertEquals(1001L, ((JsonElement) written).getAsJsonObject().getAsJsonArray("successIdList").get(0).getAsLong());

        JsonObject list = new JsonObject();
        list.addProperty("uin", "42");
        // Listing for the same uin gives back the pair written above, with the id at index 0 of
        // idList and its type at index 0 of typeList.
        JsonObject listed = ((JsonElement) call("fm.mooFav.MooFavService", "ListFavId", list)).getAsJsonObject();
        assertEquals(1001L, listed.getAsJsonArray("idList").get(0).getAsLong());
        assertEquals(2, listed.getAsJsonArray("typeList").get(0).getAsInt());
    }

    @Test
    public void aModuleErrorReachesTheCallerAsItsCode() throws Exception {
        // With no uin in the params, the module answers with code 1000 through onError. Because it
        // is boxed as an Integer, it equals the autoboxed literal.
        Object signedOut = call("fm.mooFav.MooFavService", "ListFavId", new JsonObject());
        assertEquals(1000, signedOut);

        // A module the stub has no handler for still reaches the caller as an error code,
        // CODE_NO_HANDLER, rather than as data.
        Object unknown = call("fm.nothing.Here", "Nothing", new JsonObject());
        assertTrue(unknown instanceof Integer);
        assertEquals(CgiStubServer.CODE_NO_HANDLER, unknown);
    }
}
