package com.talderex.api.scope;

import com.talderex.api.Api;
import com.talderex.api.ApiError;
import com.talderex.api.http.RequestParams;

import java.io.IOException;

/**
 * Sends a user's feedback to the API host of the given {@link Api}.
 */
public class FeedbackApi {

    public static final String PATH_FEEDBACK = "/v2/feedback";

    private final Api mApi;

    public FeedbackApi(Api api) {
        mApi = api;
    }

    /**
     * Posts the feedback. userId and contact may be null (an anonymous user, no contact); app is
     * the number of the app the feedback is about; client describes the client.
     *
     * @return the server's reply
     */
    public String feedback(String userId, String contact, String content, int app, String client)
            throws ApiError, IOException {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("contact", contact);
        params.put("content", content);
        params.put("app", String.valueOf(app));
        params.put("client", client);
        return mApi.post(mApi.url(PATH_FEEDBACK), params, true);
    }
}
