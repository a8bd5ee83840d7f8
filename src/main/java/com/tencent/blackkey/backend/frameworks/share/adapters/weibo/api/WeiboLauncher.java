package com.tencent.blackkey.backend.frameworks.share.adapters.weibo.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.blackkey.component.logger.L;

/**
 * Opens pages of the microblog client.
 */
public class WeiboLauncher {
    private WeiboLauncher() {
    }

    /** Shows the user's page in the microblog client; without a client nothing opens. */
    public static void openUserPage(Activity activity, String uid) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sinaweibo://userinfo?uid=" + Uri.encode(uid))));
        } catch (ActivityNotFoundException e) {
            L.w("weiboshare#WeiboLauncher", "[openUserPage]: no Weibo client");
        }
    }
}
