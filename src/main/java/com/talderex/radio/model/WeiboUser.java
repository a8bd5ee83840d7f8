package com.talderex.radio.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The microblog account from the users/show answer, as far as the app uses it.
 */
public class WeiboUser {

    public String id;
    public String name;
    public String screenName;

    /**
     * The user in a users/show JSON answer; null for an empty answer, one that is not JSON, or an
     * error answer without a name.
     */
    public static WeiboUser parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            WeiboUser user = new WeiboUser();
            user.id = object.optString("idstr", object.optString("id"));
            user.screenName = object.optString("screen_name");
            user.name = object.optString("name", user.screenName);
            if (TextUtils.isEmpty(user.name)) {
                return null;
            }
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
