/*
 * Delivers events and push data from the service to its client in two ways. sendEvent posts an
 * android Message to the Messenger stored by setMessenger. sendPush and sendReborn broadcast a
 * PUSH_ACTION Intent limited to this app's package and to receivers holding the
 * "<package>.WNS_PUSH_BROADCAST" permission. The Messenger is static and shared by all senders.
 */
package com.tencent.wns.service;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.base.AppContextHolder;
import com.tencent.wns.data.PushMessage;

import java.io.Serializable;

public class WnsNotify {
    /**
     * Computed once when the class loads, so the app name must be available from AppContextHolder
     * before this class is first touched.
     */
    public static final String PUSH_ACTION = String.format( "wns.push.to.%s", AppContextHolder.getAppName() ); // Description: used to notify wnsclient of push message

    /**
     * Null until setMessenger is called; while it is null every sendEvent returns false.
     */
    private static Messenger CLIENT_MESSENGER = null;

    static void setMessenger(Messenger messenger) {
        CLIENT_MESSENGER = messenger;
    }

    public static Messenger getMessenger() {
        return CLIENT_MESSENGER;
    }
    
    public static final boolean sendEvent(int event) {
        return sendEvent(event, 0, null);
    }
    
    public static final boolean sendEvent(int event, int data) {
        return sendEvent(event, data, null);
    }
    
    public static final boolean sendEvent(int event, int data, Object object) {
        return sendEvent(event, data, object, null);
    }

    /**
     * The event goes to what and data to arg1. The type of object decides its slot: a String, Long
     * or other Serializable goes in the bundle under "event.extra", an Integer goes in arg2, and
     * anything else is dropped. String, Integer and Long are themselves Serializable, so they must
     * be tested before the general case. The method returns true only when send succeeds.
     */
    public static boolean sendEvent(int event, int data, Object object, String extra) {
        boolean sent = false;

        Messenger messenger = getMessenger();

        if (messenger != null) {
            Message msg = Message.obtain();

            msg.what = event;
            msg.arg1 = data;

            if (object != null) {
                if (object instanceof String) {
                    msg.getData().putString("event.extra", object.toString());
                }
                else if (object instanceof Integer) {
                    msg.arg2 = (Integer)object;
                }
                else if (object instanceof Long) {
                    msg.getData().putLong("event.extra", (Long)object);
                }
                else if (object instanceof Serializable) {
                    msg.getData().putSerializable("event.extra", (Serializable)object);
                }
            }

            if (extra != null) {
                msg.getData().putString("event.extra2", extra);
            }

            try {

                messenger.send(msg);
                sent = true;
            }
            catch (RemoteException exc) {
                sent = false;
            }
        }

        return sent;
    }
    
    public static void sendPush(final PushMessage message) {
        // Create new intent
        Intent intent = new Intent(PUSH_ACTION);
        // Set package
        intent.setPackage( AppContextHolder.getApplication().getPackageName() );
        // The message is packed into the intent extras by PushMessage.
        PushMessage.writeToIntent(intent, message);

        String permission = AppContextHolder.getApplication().getPackageName() + ".WNS_PUSH_BROADCAST";
        AppContextHolder.sendBroadcast(intent, permission);
    }
    
    /**
     * A reborn broadcast carries push.type 2 and no message, so the receiver tells it apart from a
     * push by that extra.
     */
    public static void sendReborn() {
        Intent intent = new Intent(PUSH_ACTION);
        intent.setPackage( AppContextHolder.getApplication().getPackageName() );
        intent.putExtra("push.type", 2);

        String permission = AppContextHolder.getApplication().getPackageName() + ".WNS_PUSH_BROADCAST";
        AppContextHolder.sendBroadcast(intent, permission);
    }
    
    public static void sendPush(PushMessage[] messages) {
        Intent intent = new Intent(PUSH_ACTION);
        // Set package
        intent.setPackage( AppContextHolder.getApplication().getPackageName() );
        // Packs the whole array into one broadcast, not one per message.
        PushMessage.writeAllToIntent(intent, messages);

        String permission = AppContextHolder.getApplication().getPackageName() + ".WNS_PUSH_BROADCAST";
        AppContextHolder.sendBroadcast(intent, permission);
    }
}

// end-of-file
