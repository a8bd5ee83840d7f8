/*
 * Resolves the distribution channel name and caches it in a lazily created singleton. getMarket
 * first tries the channel read by PackerNg and, if that throws or returns nothing, falls back to
 * the channel entry in the manifest meta-data.
 */
package com.talderex.radio.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.frodo.utils.AppContext;
import com.mcxiaoke.packer.helper.PackerNg;

public class AppMarketHelper {
    private String mMarket;
    private static AppMarketHelper sInstance;

    private AppMarketHelper() {

    }

    public static AppMarketHelper getInstance() {
        if (sInstance == null) {
            synchronized (AppMarketHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppMarketHelper();
                }
            }
        }
        return sInstance;
    }


    public String getMarket() {
        // Null or empty results are not kept as final, so both lookups run again on the next call.
        if (TextUtils.isEmpty(mMarket)) {
            try {
                mMarket = PackerNg.getChannelOrThrow(AppContext.getInstance());
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(mMarket)) {
            mMarket = getManifestMarket();
        }
        return mMarket;
    }

    public String getManifestMarket() {
        try {
            PackageInfo packageInfo = FMApp.getFMApp().getPackageManager().getPackageInfo(FMApp.getFMApp().getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the meta-data bundle is missing or the package lookup fails.
            if (packageInfo != null && packageInfo.applicationInfo.metaData != null) {
                return packageInfo.applicationInfo.metaData.getString("Douban_Channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
