package com.talderex.radio.api;

import android.content.Context;

import com.talderex.api.ApiError;
import com.talderex.api.JsonUtils;
import com.talderex.api.http.HttpRequest;
import com.talderex.api.http.HttpResponse;
import com.talderex.api.http.RequestParams;
import com.talderex.radio.apimodel.QQAccountInfo;
import com.talderex.radio.apimodel.QQGreenVipInfo;
import com.talderex.radio.apimodel.QQSongListInfo;

import java.io.IOException;

/**
 * The partner music service's open API: the account and the VIP state of the user that
 * authorised this app (openId, accessToken). Its host is a setting: the system property
 * {@value #PROP_HOST}, else the property of the app's own API host ({@link FMApi#PROP_HOST}),
 * else {@link #DEFAULT_HOST}; paths are in {@link FMApiPaths}.
 */
public class QQMusicOpenApi {

    public static final String PROP_HOST = "radio.qqmusic.host";
    public static final String DEFAULT_HOST = "https://openapi.music.example";
    private static final String APP_ID = "YOUR_QQ_MUSIC_APP_ID";
    private static final int TIMEOUT = 10 * 1000;

    private final Context mContext;

    public QQMusicOpenApi(Context context) {
        mContext = context.getApplicationContext();
    }

    public QQAccountInfo getAccountInfo(String openId, String accessToken) throws ApiError, IOException {
        return JsonUtils.getGson().fromJson(get(FMApiPaths.QQMUSIC_ACCOUNT_INFO, openId, accessToken),
                QQAccountInfo.class);
    }

    public QQGreenVipInfo getGreenVipInfo(String openId, String accessToken) throws ApiError, IOException {
        return JsonUtils.getGson().fromJson(get(FMApiPaths.QQMUSIC_GREEN_VIP, openId, accessToken),
                QQGreenVipInfo.class);
    }

    /**
     * The play urls of a song (songMid is its id on the partner service), for the user's ticket.
     */
    public QQSongListInfo getSongInfo(String openId, String accessToken, String songMid) throws ApiError, IOException {
        RequestParams query = new RequestParams();
        query.put("song_mid", songMid);
        return JsonUtils.getGson().fromJson(get(FMApiPaths.QQMUSIC_SONG_INFO + "?" + query.getParamString(), openId, accessToken),
                QQSongListInfo.class);
    }

    private static String host() {
        String host = System.getProperty(PROP_HOST);
        if (host == null || host.isEmpty()) {
            host = System.getProperty(FMApi.PROP_HOST);
        }
        if (host == null || host.isEmpty()) {
            return DEFAULT_HOST;
        }
        return host.startsWith("http://") || host.startsWith("https://") ? host : "https://" + host;
    }

    private String get(String path, String openId, String accessToken) throws ApiError, IOException {
        RequestParams params = new RequestParams();
        params.put("app_id", APP_ID);
        params.put("app_package", mContext.getPackageName());
        params.put("open_id", openId);
        params.put("access_token", accessToken);
        HttpRequest request;
        try {
            request = HttpRequest.get(host() + path, params);
        } catch (HttpRequest.HttpRequestException e) {
            throw e.getCause();
        }
        request.setConnectTimeout(TIMEOUT).setReadTimeout(TIMEOUT).acceptGzipEncoding();
        if (Boolean.parseBoolean(System.getProperty(FMApi.PROP_TRUST_ALL))) {
            request.trustAllHosts().trustAllCerts();
        }
        HttpResponse response = request.getResponse();
        if (response.getResponseCode() >= 300) {
            throw new ApiError(response.getResponseCode(), response.getResponseContent());
        }
        return response.getResponseContent();
    }
}
