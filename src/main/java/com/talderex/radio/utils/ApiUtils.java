/*
 * Builds identification strings for API requests and wraps several FmApi calls. buildClientInfo
 * and buildEnvInfo assemble key:value segments from the given source, version and market, the
 * Android release, a fixed "674" value, the device name and the device id from getUDID. Separator
 * characters are stripped from build values so they cannot split a segment. getMarket, getSource
 * and getVersion read those inputs from the channel helper and package data, and the remaining
 * static methods forward parameters to the FmApi instance held by FMApp.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.talderex.amonsul.MobileStat;
import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.mediaplayer.PlaylistParam;

import java.io.IOException;

public class ApiUtils {

    public static String buildClientInfo(Context context, String source,
                                         String version,
                                         String market) {
        StringBuilder sb = new StringBuilder();
        // Null values and values of length 0 or 1 are left out entirely, the same as for version
        // and market below.
        if (source != null && source.length() > 1) {
            sb.append("s:").append(source).append("|");
        }

        if (version != null && version.length() > 1) {
            sb.append("v:").append(version).append("|");
        }

        sb.append("y:android ");
        // Colons, bars and commas become spaces so the release string cannot break the
        // "|"-separated format.
        sb.append(android.os.Build.VERSION.RELEASE.replace(':', ' ')
                .replace('|', ' ').replace(',', ' '));
        sb.append("|");

        sb.append("f:").append("674").append("|");

        if (market != null && market.length() > 1) {
            sb.append("m:").append(market).append("|");
        }

        // The device id segment is added only when the phone-state permissions are already
        // granted; buildEnvInfo adds it without this check.
        if (com.talderex.radio.newview.utils.PermissionUtils.onlyCheckPerission(context,
                com.talderex.radio.newview.utils.PermissionUtils.phoneStatePermissions)) {
            sb.append("d:").append(getUDID()).append("|");
        }

        String deviceName = android.os.Build.BRAND + "_" + android.os.Build.MODEL;
        // When both brand and model contain "htc", the model alone is used, so brand "HTC" with
        // model "HTC One" yields "htc_one" rather than "htc_htc_one".
        if (android.os.Build.MODEL.toLowerCase().contains("htc") && android.os.Build.BRAND.toLowerCase().contains("htc")) {
            deviceName = android.os.Build.MODEL;
        }
        sb.append("e:");
        // Separators turn into spaces, then spaces into underscores, then everything is
        // lowercased: "Google" and "Pixel 7" give "google_pixel_7". This last segment gets no
        // trailing "|".
        sb.append(deviceName.replace('|', ' ').replace(':', ' ')
                .replace(',', ' ').replace(' ', '_').toLowerCase());

        return sb.toString();
    }

    public static String buildEnvInfo(Context context, String appVersion,
                                      String market) {
        // appName:DoubanRadio,appVersion:xxx,deviceId:xxx,deviceName:xxx,
        // androidVersion:xxx,screenDensity:xxx,market:xxx,apiVersion:xxx
        StringBuilder sb = new StringBuilder();
        // appName and deviceId are always present, unlike appVersion and market, which need a
        // length above 1.
        sb.append("appName:").append("DoubanRadio").append(",");

        if (appVersion != null && appVersion.length() > 1) {
            sb.append("appVersion:").append(appVersion).append(",");
        }

        sb.append("deviceId:").append(getUDID()).append(",");

        sb.append("deviceName:");
        String deviceName = android.os.Build.BRAND + "_" + android.os.Build.MODEL;
        if (android.os.Build.MODEL.toLowerCase().contains("htc") && android.os.Build.BRAND.toLowerCase().contains("htc")) {
            deviceName = android.os.Build.MODEL;
        }
        sb.append(deviceName.replace('|', ' ').replace(':', ' ')
                .replace(',', ' ').replace(' ', '_').toLowerCase()).append(",");

        sb.append("androidVersion:");
        sb.append(android.os.Build.VERSION.RELEASE.replace(':', ' ').replace('|',
                ' ').replace(',', ' ')).append(",");
        sb.append("screenDensity:");
        sb.append(MiscUtils.getScreenDensity()).append(",");

        if (market != null && market.length() > 1) {
            sb.append("market:").append(market).append(",");
        }

        // Fields here are comma separated, and apiVersion ends the string with no trailing comma.
        sb.append("apiVersion:").append("674");

        return sb.toString();
    }

    public static String getDeviceName() {
        String deviceName = android.os.Build.BRAND + "_" + android.os.Build.MODEL;
        if (android.os.Build.MODEL.toLowerCase().contains("htc") && android.os.Build.BRAND.toLowerCase().contains("htc")) {
            deviceName = android.os.Build.MODEL;
        }
        return deviceName.replace('|', ' ').replace(':', ' ')
                .replace(',', ' ').replace(' ', '_').toLowerCase();
    }

    public static String getMarket(Context context) {
        String market = AppMarketHelper.getInstance().getMarket();
        if (market != null) {
            // A case-insensitive "_market" suffix is cut at the last underscore, so "store_market"
            // returns "store". Other values need a length above 1, otherwise "" is returned.
            if (market.toLowerCase().contains("_market")) {
                return market.substring(0, market.lastIndexOf("_"));
            } else if (market.length() > 1) {
                return market;
            }
        }
        return "";
    }

    public static String getSource(Context context) {
        String sc = "";
        try {
            ApplicationInfo appliInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appliInfo.metaData;
            // Reads the "source" entry of the application meta-data; a failed package lookup
            // leaves the result as "".
            sc = bundle.getString("source");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sc;
    }

    public static String getVersion(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Cached device id, filled lazily by getUDID.
     */
    private static String mUdid = "";

    public static Songs getPlaylist(PlaylistParam param)
            throws ApiError, IOException {
        // A null sid is sent as ""; every other field passes through unchanged.
        return FMApp.getFMApp().getFmApi().getPlaylist(param.type, param.sid == null ? "" : param.sid, param.cid,
                param.pt,
                param.pb,
                param.kbps,
                param.formats,
                param.start,
                param.partnerSource);
    }

    public static Programme getProgramme(int chlId, int isSub) throws ApiError, IOException {
        // The numeric channel id is sent as a string; getProgrammeNew and getProgrammeDetail
        // convert it the same way.
        return FMApp.getFMApp().getFmApi().getProgramme(String.valueOf(chlId), isSub);
    }

    public static Programme getProgrammeNew(int chlId, int isSub) throws ApiError, IOException {
        return FMApp.getFMApp().getFmApi().getProgrammeNew(String.valueOf(chlId), isSub);
    }

    public static Programme getProgrammeDetail(int chlId, int type) throws ApiError, IOException {
        return FMApp.getFMApp().getFmApi().getProgrammeDetail(String.valueOf(chlId), type);
    }

    public static Programme getProgrammeUserDaily(int userId) throws ApiError, IOException {
        return FMApp.getFMApp().getFmApi().getProgrammeUserDaily(userId);
    }

    public static Programme getProgrammeShare(int userId) throws ApiError, IOException {
        return FMApp.getFMApp().getFmApi().getUserShareSongs(userId);
    }

    public static String addSongToUserShareSongList(int userId, String songIdList, String comment) throws ApiError, IOException {
        return FMApp.getFMApp().getFmApi().addToUserShareSongList(userId, songIdList, comment);
    }

    public static String deleteSongInSongList(String songListId, String songId) throws ApiError, IOException {
        return FMApp.getFMApp().getFmApi().deleteSongInSongList(songListId, songId);
    }


    public static String getUDID() {
        // The id is fetched again while the cached value is empty, so a device id source that
        // returns empty is queried on each call.
        if (TextUtils.isEmpty(mUdid)) {
            mUdid = MobileStat.getDeviceId(FMApp.getFMApp());
        }
        return mUdid;
    }
}
