// Stand-in for the messenger's connect SDK (a sign-in and share service, not rebuilt): there is no messenger service here. A
// share goes to an installed messenger client as a SEND intent; without one the listener gets onError. A sign-in
// hands a new code where the messenger's client is installed, else the same error; each code names the client's
// account for this app (its openid, the same at every sign-in) before its first ".". No messenger activity is started
// for a result, so results handed back here are none of the messenger's.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_TARGET_URL = "targetUrl";
    public static final String KEY_IMAGE_URL = "imageUrl";

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public String getAppId() {
        return appId;
    }

    /** Signs in: the listener gets {"code": "<openid>.<fresh part>"} for the app's login server, or QQ's error. */
    public int login(Activity activity, String scope, IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            String openId = UUID.nameUUIDFromBytes((QQ_PACKAGE + "/" + appId).getBytes(StandardCharsets.UTF_8)).toString();
            listener.onComplete(new JSONObject().put("code", openId + "." + UUID.randomUUID()));
            return 0;
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
            return -1;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    private void share(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString(KEY_TITLE));
        intent.putExtra(Intent.EXTRA_TEXT, params.getString(KEY_SUMMARY) + " " + params.getString(KEY_TARGET_URL));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
            }
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "no QQ sign-in result", null));
        }
    }
}
