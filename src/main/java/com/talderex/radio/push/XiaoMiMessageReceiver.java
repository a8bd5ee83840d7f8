/*
 * Receives Xiaomi push SDK callbacks. Pass-through messages, notification arrivals and
 * notification clicks all go to one handler, which reads the "uuid" and "intent_uri" extras and
 * hands them to a new PushMessageDispatcher as the message id and content. Arrival and click both
 * dispatch, so the same message can reach the dispatcher twice; the dispatcher's last-id check
 * drops the second copy when the uuid matches. A successful register command uploads the
 * registration id through the app API.
 */
package com.talderex.radio.push;

import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Map;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

    private String TAG = getClass().getName();

    /**
     * 透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        LogUtils.e(TAG, "onReceivePassThroughMessage()->" + miPushMessage);
        handleMessage(context, miPushMessage);
    }


    /**
     * 点击通知栏
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        LogUtils.e(TAG, "onNotificationMessageClicked()->" + miPushMessage);
        handleMessage(context, miPushMessage);
    }


    /**
     * 通知消息到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        LogUtils.e(TAG, "onNotificationMessageArrived()->" + miPushMessage);
        handleMessage(context, miPushMessage);
    }

    private void handleMessage(Context context, MiPushMessage miPushMessage) {
        if (miPushMessage == null) {
            return;
        }
        // A missing key gives null. A null uuid is never treated as a duplicate, and a null
        // intent_uri resolves to an empty song id, so nothing is downloaded.
        Map<String, String> extra = miPushMessage.getExtra();
        String id = extra.get("uuid");
        String intent_uri = extra.get("intent_uri");
        LogUtils.e(TAG, "onNotificationMessageClicked()->id:" + id + "intent_uri:" + intent_uri);

        // A new dispatcher per message is enough, since duplicate detection lives in shared
        // preferences, not in the dispatcher instance.
        PushMessageDispatcher dispatcher = new PushMessageDispatcher();
        dispatcher.dispatchMessage(context, new MyPushMessage(id, intent_uri));

    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtils.e(TAG, "onCommandResult()->" + miPushCommandMessage);

        // Only a register command with result code 0 continues; the first command argument is
        // taken as the registration id.
        if ("register".equals(miPushCommandMessage.getCommand())) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                String xiaomiRegID = miPushCommandMessage.getCommandArguments().get(0);
                LogUtils.e(TAG, "xiaomiRegID:" + xiaomiRegID);

                try {
                    // call() is invoked directly rather than through execute(), so the upload runs
                    // within this callback and its exceptions are caught here instead of reaching
                    // onException.
                    new UploadMiPushRegIdTask(context, xiaomiRegID).call();
                } catch (Exception e) {
                    LogUtils.e(TAG, "onCommandResult()->" + e);
                }
            }
        }

    }


    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtils.e(TAG, "onReceiveRegisterResult()->" + miPushCommandMessage);
    }


    /**
     * Wraps the registration id upload; its exception and success hooks only defer to the base
     * class.
     */
    private class UploadMiPushRegIdTask extends SafeAsyncTask<Void> {

        private Context context;
        private String xiaomiDeviceId;

        public UploadMiPushRegIdTask(Context context, String xiaomiDeviceId) {
            this.context = context;
            this.xiaomiDeviceId = xiaomiDeviceId;
        }

        @Override
        public Void call() throws Exception {
            FMApp.getFMApp().getFmApi().uploadMiPushRegId(context, xiaomiDeviceId);
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }


        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
        }
    }
}
