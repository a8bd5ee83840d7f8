/*
 * Runs at application start: it reads the manifest meta-data to turn debug logging on or off,
 * derives a distribution channel and builds a client-info string, then hands both to the Api
 * class. The market name taken from the channel name is reused as the client info's "m:" field.
 * getClientInfo calls generateUUID for the "d:" field. All of this runs once, after the parent's
 * onCreate.
 */
package com.talderex.radio;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import fm.douban.Consts;
import fm.douban.FmApp;
import fm.douban.api.Api;
import com.talderex.radio.util.DBLog;

/**
 * radio application
 * 
 */
public class RadioApp extends FmApp {

    private static final String TAG = "RadioApp";

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;

            // getBoolean gives false when the DBLOG key is absent, so logging stays off by
            // default.
            DBLog.DEBUG = bundle.getBoolean("DBLOG");

            String channelName = bundle.getString("UMENG_CHANNEL");
            String market = "";
            if (channelName != null) {
                String ch = "android_" + Consts.VERSION + "_";
                // The market test ignores case but the cut keeps the original text: "abc_market"
                // gives market "abc" and the channel "android_<VERSION>_abc".
                if (channelName.toLowerCase().contains("_market")) {
                    market = channelName.substring(0, channelName.lastIndexOf("_"));
                } else {
                    // A one-character name leaves market empty, so the channel ends in "_" and the
                    // client info gets no "m:" field.
                    if (channelName.length() > 1) {
                        market = channelName;
                    }
                }
                Api.setDistributionChannel(ch + market);
            }

            // client source
            String qudao = bundle.getString("source");
            String clientinfo = getClientInfo(qudao, market);
            DBLog.d(TAG, "clientInfo: " + clientinfo);
            Api.setClientInfo(clientinfo);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * build the client info string
     * 
     * @param qudao client source
     * @param channelName market name
     * @return client info
     */
    private String getClientInfo(String qudao, String channelName) {
        StringBuilder sBuilder = new StringBuilder();
        // Fields are key:value pairs separated by "|". The source field is dropped when it is null
        // or only one character long.
        if (qudao != null && qudao.length() > 1) {
            sBuilder.append("s:").append(qudao).append("|");
        }

        sBuilder.append("y:android ");

        // 系统版本
        String fromVerC = Build.VERSION.RELEASE;
        // ':', '|' and ',' become spaces so that the release text cannot break the key:value|...
        // format.
        String fromVer = fromVerC.replace(':', ' ').replace('|', ' ').replace(',', ' ');
        sBuilder.append(fromVer).append("|");

        // 版本
        sBuilder.append("f:").append(Consts.VERSION).append("|");
        
        // 市场
        if(channelName != null && channelName.length() > 1){
            sBuilder.append("m:").append(channelName).append("|");
        }

        // 唯一设备号
        sBuilder.append("d:").append(generateUUID()).append("|");

        // 设备
        sBuilder.append("e:");
        String devBrand = Build.BRAND;
        String devModel = Build.MODEL;
        String device = devBrand + "_" + devModel;
        // This keeps "htc" from appearing twice. Brand "htc" with model "HTC One" gives "htc_one",
        // while brand "Foo" with model "Bar X" gives "foo_bar_x".
        if (devModel.toLowerCase().contains("htc") && devBrand.toLowerCase().contains("htc")) {
            device = devModel;
        }
        device = device.replace('|', ' ').replace(':', ' ').replace(',', ' ').replace(' ', '_')
                .toLowerCase();
        sBuilder.append(device);

        // No "|" follows the last field, e.g. "s:src|y:android
        // 4.0|f:VER|m:abc|d:-12345|e:foo_bar_x".
        return sBuilder.toString();
    }

    /**
     * generate a device id hash
     * 
     * @return hash of the device identifiers
     */
    private long generateUUID() {
        // get device IMEI
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Each missing identifier becomes "", so the text "null" never enters the hash and the
        // values that do exist still count.
        String imei = tm.getDeviceId();
        if (imei == null) {
            imei = "";
        }

        // get device ANDROID_ID
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }

        // get device SERIAL (API 9 and above)
        String serial = "";
        // Build.SERIAL exists only from API level 9, so older devices add an empty serial.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            serial = Build.SERIAL;
            if (serial == null) {
                serial = "";
            }
        }

        // get device wifi mac address
        String macAddr = "";
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            macAddr = wifiInfo.getMacAddress();
            if (macAddr == null) {
                macAddr = "";
            }
        }
        DBLog.d(TAG, imei + androidId + serial + macAddr);
        // String.hashCode is an int widened to long, so the result can be negative. The same
        // identifiers always give the same value.
        return (imei + androidId + serial + macAddr).hashCode();

    }

}
