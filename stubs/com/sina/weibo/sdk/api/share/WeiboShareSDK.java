// Stand-in for the microblog SDK's share to the microblog client (a share service, not rebuilt): a share can only
// go to an installed microblog client, which is handed the text by a SEND intent; the client's support level
// is its version code.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey, boolean checkSignature) {
        return new IWeiboShareAPI() {
            private PackageInfo client() {
                try {
                    return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            @Override
            public boolean registerApp() {
                return appKey != null && appKey.length() > 0;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return client() != null;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return client() != null;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                PackageInfo info = client();
                return info == null ? -1 : info.versionCode;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage(WEIBO_PACKAGE);
                intent.putExtra(Intent.EXTRA_TEXT, request.text());
                try {
                    activity.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
