// Stand-in for the facade of the "amonsul" mobile statistics SDK (not published; the tree holds
// only its SessionHandler and ActiveActivityManager). It keeps the SDK's bookkeeping for real: a
// persistent device id, sessions through SessionHandler, and a queue of events that the upload
// loop flushes. There is no statistics collector to send to, so a flush appends the events to
// files/amonsul_events.log instead of posting them.
package com.talderex.amonsul;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talderex.amonsul.core.SessionHandler;
import com.talderex.amonsul.utils.ActiveActivityManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MobileStat {

    private static final String TAG = "MobileStat";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String EVENTS_FILE = "amonsul_events.log";
    private static final long UPLOAD_INTERVAL = 60 * 1000;

    private static String apiKey;
    private static String appName;
    private static String appChannel;
    private static String userId = "0";
    private static Context appContext;

    private static final List<String> pendingEvents = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable uploadLoop;

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setAppChannel(String channel) {
        appChannel = channel;
    }

    /**
     * Starts the session and activity tracking and the upload loop for the given user ("0" for
     * none).
     */
    public static void init(Application app, String uid) {
        appContext = app.getApplicationContext();
        userId = uid;
        StatLogger.d(TAG, "init app=" + appName + " channel=" + appChannel + " key set=" + (apiKey != null));
        SessionHandler.getInstance(app).onCreate();
        ActiveActivityManager.getInstance().init(app);
        startEventsUploadLoop(app);
    }

    public static String getDeviceId(Context context) {
        StatPrefs prefs = StatPrefs.getInstance(context);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.putString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static boolean setDeviceId(Context context, String deviceId) {
        return StatPrefs.getInstance(context).putString(KEY_DEVICE_ID, deviceId);
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, String value) {
        record(context, eventId, value);
    }

    public static void onResume(Context context) {
        SessionHandler.getInstance(context).onAppForeground();
    }

    public static void onPause(Context context) {
        SessionHandler.getInstance(context).onAppBackground();
    }

    public static void onAppLaunch(Context context) {
        record(context, "app_launch", null);
    }

    public static void onAppTerminal(Context context, long duration) {
        record(context, "app_terminal", String.valueOf(duration));
    }

    public static void startEventsUploadLoop(final Context context) {
        stopEventsUploadLoop(context);
        uploadLoop = new Runnable() {
            @Override
            public void run() {
                uploadEventInfo(context);
                handler.postDelayed(this, UPLOAD_INTERVAL);
            }
        };
        handler.postDelayed(uploadLoop, UPLOAD_INTERVAL);
    }

    public static void stopEventsUploadLoop(Context context) {
        if (uploadLoop != null) {
            handler.removeCallbacks(uploadLoop);
            uploadLoop = null;
        }
    }

    /**
     * Flushes the queued events; they leave the queue only once written.
     */
    public static void uploadEventInfo(Context context) {
        List<String> events;
        synchronized (pendingEvents) {
            if (pendingEvents.isEmpty()) {
                return;
            }
            events = new ArrayList<>(pendingEvents);
        }
        File file = new File(context.getApplicationContext().getFilesDir(), EVENTS_FILE);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            for (String event : events) {
                writer.write(event);
                writer.write('\n');
            }
            synchronized (pendingEvents) {
                pendingEvents.removeAll(events);
            }
            StatLogger.d(TAG, "uploaded " + events.size() + " events");
        } catch (IOException e) {
            StatLogger.d(TAG, "upload failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void record(Context context, String eventId, String value) {
        if (context == null) {
            return;
        }
        String line = System.currentTimeMillis() + "\t" + getDeviceId(context) + "\t" + userId
                + "\t" + eventId + (value == null ? "" : "\t" + value);
        synchronized (pendingEvents) {
            pendingEvents.add(line);
        }
        StatLogger.d(TAG, "event " + eventId + (value == null ? "" : "=" + value));
    }
}
