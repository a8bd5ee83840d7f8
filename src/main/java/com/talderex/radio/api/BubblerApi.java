/*
 * Builds requests against one fixed API host through the injected Api, adds an optional client
 * value, and parses the song bubble response as JSON.
 */
package com.talderex.radio.api;

import com.talderex.api.Api;
import com.talderex.api.ApiError;
import com.talderex.api.http.RequestParams;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BubblerApi {

    private static final String API_HOST = "api.example";

    private Api mApi;

    private String mClient;

    private static final String TAG = BubblerApi.class.getSimpleName();

    public BubblerApi(Api api) {
        mApi = api;
    }

    public BubblerApi(Api api, String client) {
        mApi = api;
        mClient = client;
    }

    public String getClient() {
        return mClient;
    }

    public void setClient(String client) {
        mClient = client;
    }

    /**
     * Adds the client parameter only when one is set; a null client leaves the params unchanged.
     */
    public void addClient(RequestParams p) {
        if (mClient != null) {
            p.put("client", mClient);
        }
    }

    /**
     * Fetches the bubbles of a song.
     *
     * @param song_id id of the song
     * @throws ApiError
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject getBubbler(String song_id) throws ApiError, IOException,
            JSONException {
        // For song id "42" the request goes to the plain-http URL with path /api/song/42/bubs. A
        // response that is not a JSON object makes the JSONObject constructor throw JSONException.
        RequestParams requestParams = new RequestParams();
        addClient(requestParams);
        return new JSONObject(mApi.get(
                url("/api/song/" + song_id + "/bubs", false), requestParams));
    }

    /**
     * Joins scheme, host and path with no separator, so path must start with a slash.
     */
    public String url(String path, boolean https) {
        if (https)
            return String.format("https://%s%s", API_HOST, path);
        else
            return String.format("http://%s%s", API_HOST, path);
    }
}
