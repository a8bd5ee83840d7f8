/*
 * Logs messages through Logger under one tag and, when DebugConfig.DEBUG is set, also broadcasts
 * each one with a level prefix as a DEBUG_MESSAGE intent built by IntentHandler.createIntent. The
 * broadcast can only reach receivers that hold the CONTROL_SERVICE permission, and an optional
 * Bundle lets callers add their own extras to it.
 */
package com.talderex.push.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talderex.push.DebugConfig;

public class DebugSender {
    private static final String TAG = "DPush-v221";

    private Context mContext;

    private static DebugSender sSender;

    /**
     * Lazily creates one shared instance; the context given on the first call is kept, and
     * contexts passed on later calls are ignored.
     */
    public static DebugSender get(Context context) {
        if (sSender == null) {
            sSender = new DebugSender(context);
        }
        return sSender;
    }

    public DebugSender(Context context) {
        mContext = context;
    }

    public void v(String logMessage) {
        Logger.v(TAG, logMessage);
        // The Logger call above runs whatever the flag; only the broadcast depends on
        // DebugConfig.DEBUG.
        if (DebugConfig.DEBUG) {
            String message = "[VERBOSE] " + logMessage;
            sendDebugMessage(mContext, message);
        }
    }

    public void d(String logMessage) {
        Logger.d(TAG, logMessage);
        if (DebugConfig.DEBUG) {
            String message = "[DEBUG] " + logMessage;
            sendDebugMessage(mContext, message);
        }
    }

    public void i(String logMessage) {
        Logger.i(TAG, logMessage);
        if (DebugConfig.DEBUG) {
            String message = "[INFO] " + logMessage;
            sendDebugMessage(mContext, message);
        }
    }

    public void w(String logMessage) {
        Logger.w(TAG, logMessage);
        if (DebugConfig.DEBUG) {
            String message = "[WARNING] " + logMessage;
            sendDebugMessage(mContext, message);
        }
    }

    public void e(String logMessage) {
        Logger.e(TAG, logMessage);
        if (DebugConfig.DEBUG) {
            String message = "[ERROR] " + logMessage;
            sendDebugMessage(mContext, message);
        }
    }

    /**
     * The throwable's stack trace is appended after a newline, so both the local log and the
     * broadcast carry the full trace.
     */
    public void e(String logMessage, Throwable exception) {
        String fullMessage = logMessage + "\n" + Log.getStackTraceString(exception);
        Logger.e(TAG, fullMessage);
        if (DebugConfig.DEBUG) {
            String message = "[ERROR] " + fullMessage;
            sendDebugMessage(mContext, message);
        }
    }

    public static void sendDebugMessage(Context context, String logMessage) {
        sendDebugMessage(context, logMessage, null);
    }

    /**
     * Bundle extras are added after debug_message, so a bundle key with that same name replaces
     * the message text.
     */
    public static void sendDebugMessage(Context context, String logMessage, Bundle bundle) {
        Intent intent = IntentHandler.createIntent(
                context,
                "com.talderex.artery.action.DEBUG_MESSAGE");

        intent.putExtra("debug_message", logMessage);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.sendBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
    }

}
