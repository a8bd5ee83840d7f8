/*
 * Decides whether playback or offline downloading may use the current connection, given two user
 * settings cached from shared preferences. Wi-Fi always qualifies and mobile data qualifies only
 * when the matching setting is on; any other connection type, or none, does not. The static
 * helpers read the active network from the connectivity service and report no network when the
 * context or service is missing. checkNet combines these to run a piece of work at once, run it
 * after a confirmation dialog, or show a toast instead.
 */
package com.talderex.radio.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bosch.myspin.serversdk.maps.MySpinJavaScriptHandler;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.SharedPreferenceUtils;

public class NetworkManager {

    public static final String TAG = "NetworkManager";

    private final Context context;

    /**
     * Both flags are read once in init and then kept in step by their setters.
     */
    private boolean isPlayOnMobile;
    private boolean isOfflineOnMobile;

    public NetworkManager(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        isPlayOnMobile = SharedPreferenceUtils.getBoolean(context, "pref_key_online_3g", false);
        isOfflineOnMobile = SharedPreferenceUtils.getBoolean(context, "pref_key_offline_3g", false);
    }

    public boolean getPlayOnMobile() {
        return isPlayOnMobile;
    }

    /**
     * Only a real change stores the value and sends the broadcast; setting the same value again
     * writes and sends nothing.
     */
    public void setPlayOnMobile(boolean isPlayOnMobile) {
        if (this.isPlayOnMobile != isPlayOnMobile) {
            this.isPlayOnMobile = isPlayOnMobile;
            SharedPreferenceUtils.putBoolean(context, "pref_key_online_3g", isPlayOnMobile);

            Intent intent = new Intent("com.talderex.radio.play.mobile");
            intent.putExtra("com.talderex.radio.extra_key", isPlayOnMobile);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 返回当前网络是否允许联网播放
     */
    public boolean canPlayOnline(Context context) {
        NetworkInfo info = getActiveNetWorkInfo(context);
        if (info != null && info.isConnected()) {
            int type = info.getType();

            // Connected networks of other types, such as Ethernet, fall through to false.
            if (type == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (type == ConnectivityManager.TYPE_MOBILE && isPlayOnMobile) {
                return true;
            }
        }

        return false;
    }

    public boolean getOfflineOnMobile() {
        return isOfflineOnMobile;
    }

    /**
     * Like setPlayOnMobile it writes only on a change, but it sends no broadcast.
     */
    public void setOfflineOnMobile(boolean isOfflineOnMobile) {
        if (this.isOfflineOnMobile != isOfflineOnMobile) {
            this.isOfflineOnMobile = isOfflineOnMobile;
            SharedPreferenceUtils.putBoolean(context, "pref_key_offline_3g", isOfflineOnMobile);
        }
    }

    /**
     * 返回当前网络是否允许离线
     */
    public boolean canOfflineOnMobile(Context context) {
        NetworkInfo info = getActiveNetWorkInfo(context);
        if (info != null && info.isConnected()) {
            int type = info.getType();

            if (type == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (type == ConnectivityManager.TYPE_MOBILE && isOfflineOnMobile) {
                return true;
            }
        }

        return false;
    }

    public static boolean isConnected() {
        return isConnected(FMApp.getFMApp());
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetWorkInfo(context);

        if (info != null && info.isConnected()) {
            int type = info.getType();
            // A connection that is neither Wi-Fi nor mobile counts as not connected here.
            return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_MOBILE;
        }

        return false;
    }

    /**
     * Returns null for a null context or a missing service, and each caller treats null as no
     * network.
     */
    private static NetworkInfo getActiveNetWorkInfo(Context context) {
        if (context == null) {
            return null;
        }

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }

        return manager.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetWorkInfo(context);

        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetWorkInfo(context);

        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();
    }

    public interface INetWork {
        void doWork();
    }

    // 返回当前的网络状态
    public NetType getNetWorkType() {
        // Starts as NONE, so a connected network that is neither Wi-Fi nor mobile also reports
        // NONE.
        NetType mNetType = NetType.NET_TYPE_NONE;
        NetworkInfo info = getActiveNetWorkInfo(FMApp.getFMApp());
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // 判断当前是否使用的是 WIFI网络
                mNetType = NetType.NET_TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                mNetType = NetType.NET_TYPE_MOBILE;
            }
        } else {
            mNetType = NetType.NET_TYPE_NONE;
        }
        return mNetType;
    }

    public enum NetType {
        NET_TYPE_WIFI, NET_TYPE_MOBILE, NET_TYPE_NONE
    }

    // 检查网络状态
    public void checkNet(Context context, final INetWork netWork) {
        // Wi-Fi, or mobile data with play-on-mobile enabled, runs the work immediately.
        if (isWifiConnected(context) || canPlayOnline(context)) {
            netWork.doWork();
        } else if (isMobileConnected(MySpinJavaScriptHandler.getActivity())
                && !canPlayOnline(MySpinJavaScriptHandler.getActivity())) { // 移动网络下未允许使用移动网络时弹窗询问
            // Reached on mobile data with the setting off, judged through the handler's activity
            // rather than the context argument. The work runs only from onOkClicked.
            new NetworkOpenTipDialog().showOpenMobileNetDialog(
                    MySpinJavaScriptHandler.getActivity(), false)
                    .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {

                        @Override
                        public void onOkClicked() {
                            netWork.doWork();
                        }
                    });
        } else if (!isConnected(MySpinJavaScriptHandler.getActivity())) { // 无网络时提示
            // Reached when that activity sees no Wi-Fi or mobile link. For example, a null
            // activity makes getActiveNetWorkInfo return null, so both earlier checks are false
            // and this toast appears.
            CustomToasts
                    .MakeText(
                            context,
                            context.getResources().getString(R.string.check_net_work))
                    .show();

        }
    }

}
