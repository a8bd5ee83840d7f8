/*
 * Wraps the Weibo SDK's request runner around two Weibo REST endpoints: reading a user's profile
 * by uid, and posting a status with a picture. Each call builds a fresh WeiboParameters that
 * carries the app key and the caller's access token. It also creates a new AsyncWeiboRunner bound
 * to the application context, so no state is kept between calls.
 */
package com.talderex.radio.ui.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.WeiboParameters;

public class WeiboApi {

    private static final String API_SERVER = "https://api.weibo.com/2";
    private static final String API_GET_USER = API_SERVER + "/users/show.json";

    /**
     * Base for status endpoints. upload appends "/upload.json".
     */
    private static final String SERVER_URL_PRIX = API_SERVER + "/statuses";
    protected static final String HTTPMETHOD_POST = "POST";
    protected static final String HTTPMETHOD_GET = "GET";
    protected static final String KEY_ACCESS_TOKEN = "access_token";

    private String TAG = getClass().getName();

    /**
     * request returns the response body directly, so this call blocks the calling thread until the
     * server answers and hands back the raw JSON of the user profile.
     */
    public String showSync(String uid, String accessToken) {
        String result = "";
        WeiboParameters weiboParameters = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        weiboParameters.put("uid", uid);
        weiboParameters.put(KEY_ACCESS_TOKEN, accessToken);
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(FMApp.getFMApp().getApplicationContext());
        String httpUrl = API_GET_USER;
        result = weiboRunner.request(httpUrl, weiboParameters, HTTPMETHOD_GET);
        return result;
    }

    /**
     * The picture goes in as the "pic" parameter next to the status fields. The request is sent as
     * a POST, and the server's reply is discarded.
     */
    public void upload(String status, String accessToken, Bitmap bmp,
                       String latitude, String longitude) {

        WeiboParameters weiboParameters = buildUpdateParams(status,
                accessToken, latitude, longitude);
        weiboParameters.put("pic", bmp);
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(FMApp.getFMApp().getApplicationContext());
        weiboRunner.request(SERVER_URL_PRIX + "/upload.json", weiboParameters,
                HTTPMETHOD_POST);
    }

    private WeiboParameters buildUpdateParams(String status, String accessToken,
                                              String latitude, String longitude) {
        WeiboParameters weiboParameters = new WeiboParameters("YOUR_WEIBO_APP_KEY");

        weiboParameters.put("status", status);
        weiboParameters.put(KEY_ACCESS_TOKEN, accessToken);
        // Location fields are added only when non-empty. Passing null for both, as
        // WeiboHelper.upload does, posts a status with no location.
        if (!TextUtils.isEmpty(longitude)) {
            weiboParameters.put("long", longitude);
        }
        if (!TextUtils.isEmpty(latitude)) {
            weiboParameters.put("lat", latitude);
        }
        return weiboParameters;
    }
}
