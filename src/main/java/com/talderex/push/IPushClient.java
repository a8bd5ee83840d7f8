package com.talderex.push;

import android.content.Intent;
import android.os.Bundle;

/**
 * What an app can ask of the push service. Each call hands the request on to the elected PushService and
 * returns the name of the command sent; the result comes back as a COMMAND_RESULT broadcast.
 */
public interface IPushClient {
    String sendCommand(String command, Bundle bundle);

    boolean delayStart();

    void sendIntent(Intent intent);

    String debugStart(int debugMode, String appKey, String appSecret, int packType);

    String start(boolean debug);

    String stop();

    String queryStatus();

    String setDebug(boolean enable);

    String setReceiver(Class<?> clazz);

    String setNoDisturb(int start, int end);

    String subscribeTopics(String topic);

    String unsubscribeTopics(String topic);

    String mqttReconnect();

    String mqttPing();

    String mqttConnect();

    String mqttDisconnect();

    String killService();

    String rebootService();

    String setMessage(String topic, String message);

    String dumpInfo(boolean detail);
}
