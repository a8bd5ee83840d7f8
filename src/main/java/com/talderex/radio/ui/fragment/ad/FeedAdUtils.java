/*
 * Utilities for feed ads: a confirmation dialog before an ad download, deep-link launching with
 * outcome tracking, and substitution of click and install placeholders in tracking URLs.
 * redirectDeepLink(DeepLinkInfo) reports the click URLs and tries the string overload, then
 * reports the success or the fail list depending on the result. replaceClickInfos maps
 * replaceClickInfo over a list. replaceClickInfo reads the app_package query parameter and asks
 * appInstalled whether that package is on the device. Launching and package lookups use the
 * application context from AppContext, not an activity.
 */
package com.talderex.radio.ui.fragment.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.talderex.frodo.utils.AppContext;
import com.talderex.frodo.utils.LogUtils;
import com.talderex.radio.R;

import java.util.ArrayList;
import java.util.List;

public class FeedAdUtils {
    public static final String TAG = "FeedAd";
    public static final String FEED_AD = "feed_ad";
    public static final String WEBVIEW_EVOKE = "webview_evoke";
    public static final String REDIRECT_HOST = "start_logging_url_host";
    public static final String REDIRECT_AD_ID = "start_logging_ad_id";
    public static final String REDIRECT_AD_UNIT = "start_logging_ad_unit";
    /**
     * These two values are substituted for the __ISSTORED__ placeholder.
     */
    private static final int APP_NOT_INSTALLED = 0;
    private static final int APP_INSTALLED = 1;

    /**
     * 下载之前弹窗提示重定向
     */
    public static void showDownloadRedirectDialog(Context context,
            String url,
            DialogInterface.OnClickListener downloadListener,
            DialogInterface.OnClickListener cancel,
            DialogInterface.OnDismissListener dismiss) {

        // The message names the given url when it is non-empty and uses the generic redirect text
        // otherwise.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String msg = context.getString(R.string.dialog_ad_download_redirect);
        if (!TextUtils.isEmpty(url)) {
            msg = context.getString(R.string.dialog_ad_download_app_redirect, url);
        }

        builder.setTitle(R.string.dialog_hint_title)
                .setMessage(msg)
                .setPositiveButton(R.string.sure, downloadListener)
                .setNegativeButton(R.string.cancel, cancel)
                .setCancelable(true)
                .setOnDismissListener(dismiss)
                .show();
    }

    public static boolean redirectDeepLink(DeepLinkInfo deeplinkInfo) {
        if (deeplinkInfo != null) {
            // Click URLs are reported before the launch attempt, so they go out whether or not the
            // deep link opens. A null DeepLinkInfo reports nothing and returns false.
            AdUtils.reportAdUrls(deeplinkInfo.deepLinkClicks);
            boolean success = redirectDeepLink(deeplinkInfo.deepLinkUrl);
            if (success) {
                AdUtils.reportAdUrls(deeplinkInfo.deepLinkSuccess);
                return true;
            } else {
                AdUtils.reportAdUrls(deeplinkInfo.deepLinkFails);
                return false;
            }
        }
        return false;
    }

    public static boolean redirectDeepLink(final String deeplink) {
        if (TextUtils.isEmpty(deeplink)) {
            return false;
        }
        Uri uri = Uri.parse(deeplink);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
        // context, which has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        ResolveInfo resolveInfo = AppContext.getInstance().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Resolving first turns the no-handler case into a false result. The try below still
        // catches a launch that fails after resolution, which also returns false.
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return false;
        }

        try {
            AppContext.getInstance().startActivity(intent);
        } catch (Exception exp) {
            return false;
        }
        return true;
    }

    /**
     * replace click info placeholders in each url
     */
    public static List<String> replaceClickInfos(AdClickInfo clickInfo, List<String> urls) {
        // A null list returns null. Otherwise a new list of the same size is built in the same
        // order, and the input list is left untouched.
        if (urls == null) {
            return null;
        }
        int count = urls.size();
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            ret.add(replaceClickInfo(clickInfo, urls.get(i)));
        }
        return ret;
    }

    /**
     * replace click info placeholders in url
     */
    public static String replaceClickInfo(AdClickInfo clickInfo, String url) {
        // Each coordinate and size placeholder is replaced only when its value is positive, so a
        // zero or negative value leaves the token in the URL. Values are cast to int, so a downX
        // of 123.7 becomes 123.
        if (TextUtils.isEmpty(url) || clickInfo == null) {
            return url;
        }
        LogUtils.d("FeedAd", "replaceClickInfo, clickInfo=" + clickInfo.toString());
        String newUrl = url;
        if (clickInfo.getDownX() > 0) {
            newUrl = newUrl.replace("__DOWN_X__", String.valueOf((int)clickInfo.getDownX()));
        }
        if (clickInfo.getDownY() > 0) {
            newUrl = newUrl.replace("__DOWN_Y__", String.valueOf((int)clickInfo.getDownY()));
        }
        if (clickInfo.getUpX() > 0) {
            newUrl = newUrl.replace("__UP_X__", String.valueOf((int)clickInfo.getUpX()));
        }
        if (clickInfo.getUpY() > 0) {
            newUrl = newUrl.replace("__UP_Y__", String.valueOf((int)clickInfo.getUpY()));
        }
        if (clickInfo.getReDownX() > 0) {
            newUrl = newUrl.replace("__RE_DOWN_X__", String.valueOf((int)clickInfo.getReDownX()));
        }
        if (clickInfo.getReDownY() > 0) {
            newUrl = newUrl.replace("__RE_DOWN_Y__", String.valueOf((int)clickInfo.getReDownY()));
        }
        if (clickInfo.getReUpX() > 0) {
            newUrl = newUrl.replace("__RE_UP_X__", String.valueOf((int)clickInfo.getReUpX()));
        }
        if (clickInfo.getReUpY() > 0) {
            newUrl = newUrl.replace("__RE_UP_Y__", String.valueOf((int)clickInfo.getReUpY()));
        }
        //是否安装
        String appPackage = FeedAdUtils.getAppPackageFromUrl(newUrl);
        boolean installed = FeedAdUtils.appInstalled(appPackage);
        if (installed) {
            newUrl = newUrl.replace("__ISSTORED__", String.valueOf(FeedAdUtils.APP_INSTALLED));
        } else {
            newUrl = newUrl.replace("__ISSTORED__", String.valueOf(FeedAdUtils.APP_NOT_INSTALLED));
        }

        if (clickInfo.getWidth() > 0) {
            newUrl = newUrl.replace("__WIDTH__", String.valueOf((int)clickInfo.getWidth()));
        }
        if (clickInfo.getHeight() > 0) {
            newUrl = newUrl.replace("__HEIGHT__", String.valueOf((int)clickInfo.getHeight()));
        }

        LogUtils.d("FeedAd", "replaceClickInfo, old=" + url);
        LogUtils.d("FeedAd", "replaceClickInfo, new=" + newUrl);
        return newUrl;
    }

    public static String getAppPackageFromUrl(String url) {
        Uri schema = Uri.parse(url);
        // A missing or empty app_package yields an empty string, never null, and appInstalled
        // treats that as not installed.
        String appPackageString = schema.getQueryParameter("app_package");
        return TextUtils.isEmpty(appPackageString) ? "" : appPackageString;
    }

    /**
     * 是否安装
     */
    public static boolean appInstalled(String packageName) {
        boolean installed = false;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Scans the installed-package list from the package manager and stops at the first exact
        // package-name match.
        List<PackageInfo> pinfos = AppContext.getApp().getPackageManager()
                .getInstalledPackages(0);
        for (PackageInfo pinfo : pinfos) {
            if (TextUtils.equals(pinfo.packageName, packageName)) {
                installed = true;
                break;
            }

        }
        return installed;
    }
}
