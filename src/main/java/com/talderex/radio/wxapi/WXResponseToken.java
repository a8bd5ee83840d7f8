package com.talderex.radio.wxapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The access token the chat app returns for a sign-in code (FMApi.requestWXToken).
 */
public class WXResponseToken {

    @Expose
    @SerializedName("access_token")
    public String access_token;

    @Expose
    @SerializedName("openid")
    public String openid;

    @Override
    public String toString() {
        return "WXResponseToken{access_token='" + access_token + "', openid='" + openid + "'}";
    }
}
