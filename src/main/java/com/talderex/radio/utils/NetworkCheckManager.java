/*
 * A lazily created singleton that keeps a network-check configuration and holds helpers for
 * testing the connection. On construction it loads the last configuration saved in shared
 * preferences as Gson JSON. If the device is connected, it also starts an async fetch from the
 * API. A successful fetch replaces the in-memory copy and writes it back to preferences, so the
 * next launch starts from the newest value. Other helpers report whether Wi-Fi or online play is
 * usable and whether both downloaders are idle with buffering complete. One helper runs the system
 * ping command, and another parses the round-trip time out of its output.
 */
package com.talderex.radio.utils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.NetworkCheckConfig;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkCheckManager {
    private String TAG = this.getClass().getName();

    private long period;

    /**
     * Set on the first getInstance call and returned by every call after that.
     */
    private static NetworkCheckManager networkCheckManager;

    /**
     * Preference key shared by saveNetworkCheckConfig and getNetworkCheckConfig; both must use the
     * same key for the cached config to be found.
     */
    private static final String KEY_NETWORK_CHECK_CONFIG = "KEY_NETWORK_CHECK_CONFIG";

    private Timer timer;

    private GetNetworkCheckConfigTask getNetworkCheckConfigTask;

    /**
     * Starts as the cached value, which is null if nothing was ever saved. It is replaced only by
     * a non-null result from a successful fetch.
     */
    private NetworkCheckConfig networkCheckConfig;

    public static NetworkCheckManager getInstance() {
        if (networkCheckManager == null) {
            networkCheckManager = new NetworkCheckManager();
        }
        return networkCheckManager;
    }

    /**
     * The cached config is read first so a value exists at once. The network refresh runs
     * afterwards and overwrites it only if the fetch succeeds.
     */
    private NetworkCheckManager() {
        networkCheckConfig = getNetworkCheckConfig();
        startGetNetworkCheckConfigTask();
    }

    /**
     * True on Wi-Fi; otherwise the answer comes from NetworkManager's canPlayOnline.
     */
    private boolean networkEnable() {
        return NetworkManager.isWifiConnected(FMApp.getFMApp())
                || FMApp.getFMApp().getNetworkManager().canPlayOnline(FMApp.getFMApp());
    }

    /**
     * True only when neither downloader reports it is downloading and the playback buffer is
     * complete; any one of these failing gives false.
     */
    private boolean meetCondition() {
        boolean isDownloaderManagerNewWorking = FMApp.getFMApp().getDownloaderManagerNew().isDownloading();
        boolean isDownloaderManagerMHzWorking = FMApp.getFMApp().getDownloaderManagerMHz().isDownloading();
        boolean isBufferCompleted = ServiceUtils.isBufferCompleted();
        LogUtils.d(TAG, "meetCondition()-> isDownloaderManagerNewWorking:" + isDownloaderManagerNewWorking
                + " isDownloaderManagerMHzWorking:" + isDownloaderManagerMHzWorking +
                " isBufferCompleted:" + isBufferCompleted);
        return !isDownloaderManagerNewWorking && !isDownloaderManagerMHzWorking && isBufferCompleted;
    }

    /**
     * Blocks the calling thread until the ping process closes its output. The output lines are
     * joined with no separator between them. On an IOException the empty string is returned, which
     * getPingTime turns into 0.
     */
    private String ping(String count, String requestUrl) {
        BufferedReader bufferedReader = null;
        String result = "";
        try {
            // The -w 2 option caps the ping run at a deadline of 2 seconds. exec splits this
            // single string on whitespace, so count and requestUrl must contain no spaces.
            String pingString = "ping -c " + count + " -w 2 " + requestUrl;
            LogUtils.d(TAG, "pingString:" + pingString);
            Process process = Runtime.getRuntime().exec(pingString);
            InputStream stream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            result = stringBuilder.toString();
            LogUtils.d(TAG, "ping()-> result:" + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first reply time in milliseconds. It returns 0 when the text is empty, has no
     * "time=", or the value does not parse, so 0 means no reading.
     */
    private float getPingTime(String result) {
        float pingTime;
        pingTime = 0;
        if (!android.text.TextUtils.isEmpty(result) && result.contains("time=")) {
            // The lazy .*? stops at the nearest "ms", so only the first reply's time is captured,
            // not a span across several replies.
            String reg = "(time=)(.*?)(ms)";
            Pattern compile = Pattern.compile(reg);
            Matcher matcher = compile.matcher(result);
            String time = "";
            if (matcher.find()) {
                time = matcher.group();
                LogUtils.d(TAG, "getPingTime()->ping time:" + time);
            } else {
                LogUtils.d(TAG, "getPingTime()->time no found：" + result);
            }
            // Example: a match of "time=12.3 ms" has 12 characters, so substring(5, 9) gives
            // "12.3", which parses to 12.3f.
            if (time.startsWith("time=") && time.endsWith("ms")) {
                // strip the leading "time=" and the trailing " ms"
                String pingTimeStr = time.substring(5, time.length() - 3);
                LogUtils.d(TAG, "getPingTime()-> ping time value:" + pingTimeStr);
                try {
                    pingTime = Float.parseFloat(pingTimeStr);
                } catch (NumberFormatException e) {
                    LogUtils.e(TAG, "getPingTime()->ping time is not a float value:" + e);
                }
            }
        }

        return pingTime;
    }

    /**
     * Clearing the field makes repeated calls do nothing once the timer is gone.
     */
    public void stopLoop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Does nothing while offline, which leaves the cached config in place. Any fetch still running
     * is cancelled first, so at most one task from this manager is in flight.
     */
    private void startGetNetworkCheckConfigTask() {
        if (!NetworkManager.isConnected(FMApp.getFMApp())) {
            return;
        }
        if (getNetworkCheckConfigTask != null) {
            getNetworkCheckConfigTask.cancel(true);
            getNetworkCheckConfigTask = null;
        }
        LogUtils.d(TAG, "startGetNetworkCheckConfigTask()");
        getNetworkCheckConfigTask = new GetNetworkCheckConfigTask();
        getNetworkCheckConfigTask.execute();

    }

    /**
     * call() performs the API request. A non-null result updates both the field and preferences;
     * an exception is only logged, so the previous config stays.
     */
    private class GetNetworkCheckConfigTask extends SafeAsyncTask<NetworkCheckConfig> {
        @Override
        public NetworkCheckConfig call() throws Exception {
            return FMApp.getFMApp().getFmApi().getNetworkCheckConfig();
        }

        @Override
        protected void onSuccess(NetworkCheckConfig networkCheckConfig) throws Exception {
            super.onSuccess(networkCheckConfig);
            LogUtils.d(TAG, "GetNetworkCheckConfigTask->onSuccess()" + networkCheckConfig);
            if (networkCheckConfig != null) {
                // The qualified this is needed because the parameter has the same name as the
                // outer field.
                NetworkCheckManager.this.networkCheckConfig = networkCheckConfig;
                saveNetworkCheckConfig(networkCheckConfig);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            LogUtils.d(TAG, "GetNetworkCheckConfigTask onException() -> " + e.toString());
        }

    }

    /**
     * Null input is ignored, so a stored config is never overwritten with nothing.
     */
    private void saveNetworkCheckConfig(NetworkCheckConfig networkCheckConfig) {
        if (networkCheckConfig != null) {
            String json = FMApp.getFMApp().getGson().toJson(networkCheckConfig);
            LogUtils.d(TAG, "saveNetworkCheckConfig()->json:" + json);
            SharedPreferenceUtils.putString(FMApp.getFMApp(),KEY_NETWORK_CHECK_CONFIG, json);
        }

    }

    /**
     * Returns null when the key is missing or its value is empty; otherwise the JSON is parsed
     * back into a NetworkCheckConfig with the app's Gson.
     */
    private NetworkCheckConfig getNetworkCheckConfig(){
        String json = SharedPreferenceUtils.getString(FMApp.getFMApp(),KEY_NETWORK_CHECK_CONFIG, "");
        NetworkCheckConfig networkCheckConfig = null;
        if (!android.text.TextUtils.isEmpty(json)) {
            networkCheckConfig = FMApp.getFMApp().getGson().fromJson(json, NetworkCheckConfig.class);
        }
        LogUtils.d(TAG, "getNetworkCheckConfig()->"+networkCheckConfig);
        return networkCheckConfig;
    }
}
