// Stand-in for the microblog SDK's share to the microblog client (a share service, not rebuilt): a share can only
// go to an installed microblog client, which is handed the text by a SEND intent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.isWbInstall(activity);
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered || message.textObject == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.sina.weibo");
        intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            registered = false;
        }
    }
}
