/*
 * Turns media-button broadcasts into RadioService commands, acting only on key release and
 * ignoring other actions and intents without a key event. Play, pause and next also abort the
 * broadcast so receivers further down the ordered chain do not handle them; the headset hook and
 * play/pause key let it continue.
 */
package com.talderex.radio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.talderex.radio.service.RadioService;

import priberix.log.NLog;

public class DeviceEventReceiver extends BroadcastReceiver {

    private static final String TAG = DeviceEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        NLog.v(TAG, "ACTION_MEDIA_BUTTON keyEvent=" + keyEvent);

        if (keyEvent == null) {
            return;
        }
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {

            // only handle the key release
            if (KeyEvent.ACTION_UP != keyEvent.getAction()) {
                return;
            }
            int keyCode = keyEvent.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    NLog.d(TAG, "MEDIA_PLAY");
                    sendPlayCommand(context);
                    abortBroadcast();
                    break;

                // The headset hook sends the same skip command as KEYCODE_MEDIA_NEXT but leaves
                // the broadcast running.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    NLog.d(TAG, "MEDIA_HEADSETHOOK");
                    sendSkipCommand(context);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    NLog.d(TAG, "MEDIA_PAUSE");
                    sendPauseCommand(context);
                    abortBroadcast();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    NLog.d(TAG, "MEDIA_NEXT");
                    sendSkipCommand(context);
                    abortBroadcast();
                    break;
                // Previous only logs, under the MEDIA_NEXT text, and sends no command.
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    NLog.d(TAG, "MEDIA_NEXT");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    sendToggleCommand(context);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Each helper forwards one fixed integer command code to RadioService.sendCommand: play 1,
     * pause 2, toggle 20, skip 6.
     */
    private static void sendPlayCommand(Context context) {
        RadioService.sendCommand(context, 1);
    }

    private static void sendPauseCommand(Context context) {
        RadioService.sendCommand(context, 2);
    }

    private static void sendToggleCommand(Context context) {
        RadioService.sendCommand(context, 20);
    }

    private static void sendSkipCommand(Context context) {
        RadioService.sendCommand(context, 6);
    }

    /**
     * True for fast-forward, next, play/pause, previous, rewind and stop; play, pause and the
     * headset hook, which onReceive handles, are not included.
     */
    public static boolean isMediaButton(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ||
                keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ||
                keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ||
                keyCode == KeyEvent.KEYCODE_MEDIA_STOP;

    }
}
