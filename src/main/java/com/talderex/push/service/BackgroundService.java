/*
 * Turns each request into an intent to this service, which runs the work on one worker thread and
 * then stops that start. onStartCommand dispatches by action to report or feedback. Each builds an
 * Api from the static host, the manifest API key and the stored device id, then posts form fields
 * that merge the package name, client id and status bundle. Only feedback writes to Settings, and
 * only after its post returns.
 */
package com.talderex.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.api.Api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tells the push server about messages, off the caller's thread: messageReport says that one message reached
 * its app; messageFeedback uploads the ids and arrival times PushMessageProcessor collected in Settings, once
 * Settings.needMessageFeedback() says enough have gathered, and then clears them. The server is a setting
 * (setApiHost).
 */
public class BackgroundService extends Service {
    private static final String TAG = "DPush-v221:BackgroundService";

    static final String ACTION_MESSAGE_REPORT = "com.talderex.artery.action.MESSAGE_REPORT";
    static final String ACTION_MESSAGE_FEEDBACK = "com.talderex.artery.action.MESSAGE_FEEDBACK";
    static final String EXTRA_MESSAGE_ID = "message_id";
    static final String EXTRA_STATUS = "status";

    /**
     * Read on the worker thread when each request runs, so setApiHost applies to requests that run
     * after it.
     */
    private static volatile String sApiHost = "api.talderex.com";
    private static volatile boolean sApiSsl = true;

    /**
     * One worker thread per service instance, so queued requests run one at a time in arrival
     * order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Where the push server's HTTP API is (host and port), and whether to use https.
     */
    public static void setApiHost(String host, boolean ssl) {
        sApiHost = host;
        sApiSsl = ssl;
    }

    public static void messageReport(Context context, String messageId, Bundle status) {
        start(context, ACTION_MESSAGE_REPORT, messageId, status);
    }

    public static void messageFeedback(Context context, String messageId, Bundle status) {
        start(context, ACTION_MESSAGE_FEEDBACK, messageId, status);
    }

    private static void start(Context context, String action, String messageId, Bundle status) {
        Intent intent = new Intent(action);
        intent.setClass(context, BackgroundService.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        if (status != null) {
            intent.putExtra(EXTRA_STATUS, status);
        }
        // A RuntimeException from startService, such as a refused background start, is logged and
        // the request is dropped.
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            Logger.w(TAG, "start() " + action + " refused: " + e);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ACTION_MESSAGE_REPORT.equals(intent.getAction())) {
                        report(intent.getStringExtra(EXTRA_MESSAGE_ID), intent.getBundleExtra(EXTRA_STATUS));
                    } else if (ACTION_MESSAGE_FEEDBACK.equals(intent.getAction())) {
                        feedback(intent.getBundleExtra(EXTRA_STATUS));
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "onStartCommand() " + intent.getAction() + " failed: " + e);
                } finally {
                    // Each task stops its own start id; stopSelf(startId) does nothing while a
                    // newer start is pending, so the service lives until the last queued task
                    // ends.
                    stopSelf(startId);
                }
            }
        });
        // Not sticky: if the process dies, queued requests are not redelivered.
        return START_NOT_STICKY;
    }

    private Api newApi() {
        Api api = new Api(this, sApiHost, getApiKey(this));
        String deviceId = Settings.getInstance(this).getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            api.setUdid(deviceId);
        }
        return api;
    }

    /**
     * Base fields go in first, then every non-null bundle value as a string, so a bundle key named
     * package_name or client_id overwrites the base value.
     */
    private Map<String, String> statusParams(Bundle status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package_name", getPackageName());
        params.put("client_id", Settings.getInstance(this).getClientId());
        if (status != null) {
            for (String key : status.keySet()) {
                Object value = status.get(key);
                if (value != null) {
                    params.put(key, String.valueOf(value));
                }
            }
        }
        return params;
    }

    /**
     * A null or empty id means nothing to report, so no request is made.
     */
    private void report(String messageId, Bundle status) throws Exception {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        Api api = newApi();
        Map<String, String> params = statusParams(status);
        // Put after the bundle, so it wins over a status key of the same name.
        params.put("message_id", messageId);
        String result = api.post(api.url(sApiHost, "/artery/v2/message/report", sApiSsl), params);
        Logger.v(TAG, "report() " + messageId + " result=" + result);
    }

    /**
     * Works from Settings alone: no request unless needMessageFeedback() holds and stored items
     * exist.
     */
    private void feedback(Bundle status) throws Exception {
        Settings settings = Settings.getInstance(this);
        if (!settings.needMessageFeedback()) {
            return;
        }
        Set<String> items = settings.getFeedbackData();
        if (items == null || items.isEmpty()) {
            return;
        }
        Api api = newApi();
        Map<String, String> params = statusParams(status);
        // each item is "id,receivedAt"
        params.put("messages", TextUtils.join(";", items));
        String result = api.post(api.url(sApiHost, "/artery/v2/message/feedback", sApiSsl), params);
        Logger.v(TAG, "feedback() " + items.size() + " messages, result=" + result);
        // Reached only if post returned; if post throws, the items and counters stay and are sent
        // by a later feedback.
        settings.clearFeedbackData();
        settings.saveMessageCount(0);
        settings.saveLastReportTime(System.currentTimeMillis());
    }

    /** The app's API key, from the manifest meta-data Douban_Apikey. */
    private static String getApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object key = info.metaData == null ? null : info.metaData.get("Douban_Apikey");
            return key == null ? null : String.valueOf(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // shutdown still runs tasks already queued but accepts no new ones.
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
