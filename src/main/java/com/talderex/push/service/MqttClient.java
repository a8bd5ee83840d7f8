/*
 * Holds at most one AndroidMqttClient, built by connect and rebuilt when the id changes or the old
 * connection is gone. subscribe, unsubscribe and ping throw a not-connected MqttException before
 * any connect. Methods touching the instance are synchronized, so a connect and a ping never
 * overlap. Sessions are clean and paho's own reconnect is off, so after each loss the caller must
 * connect and subscribe again.
 */
package com.talderex.push.service;

import android.content.Context;
import android.os.Bundle;

import com.talderex.push.internal.Logger;
import com.talderex.push.mqtt.MqttConfig;

import org.eclipse.paho.client.mqttv3.AndroidMqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * PushService's MQTT connection: an AndroidMqttClient for the client id given to connect, with the broker,
 * keep-alive, user name, ping sender and callback of the MqttConfig. Calls block until the broker answers.
 */
public class MqttClient {
    private static final String TAG = "DPush-v221:MqttClient";
    private static final int QOS = 1;

    private final Context mContext;
    private final MqttConfig mConfig;
    private AndroidMqttClient mClient;

    public MqttClient(Context context, MqttConfig config) {
        mContext = context.getApplicationContext();
        mConfig = config;
    }

    /**
     * Connects as clientId. A client already connected under that id is kept; one under another id is
     * dropped first.
     */
    public synchronized void connect(String clientId) throws MqttException {
        // A client that is disconnected, or connected under another id, is closed and rebuilt. For
        // example, connect("b") after connect("a") drops a's connection first.
        if (mClient != null) {
            if (mClient.isConnected() && mClient.getClientId().equals(clientId)) {
                return;
            }
            close();
        }
        AndroidMqttClient client = new AndroidMqttClient(mConfig.getServerURI(), clientId, mConfig.getPingSender());
        client.setCallback(mConfig.getCallback());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setKeepAliveInterval(mConfig.getKeepAlive());
        options.setCleanSession(true);
        options.setAutomaticReconnect(false);
        if (mConfig.getUserName() != null) {
            options.setUserName(mConfig.getUserName());
        }
        // Stored before connecting, so if connect throws, the failed instance stays; isConnected
        // then reports false and the next connect closes it.
        mClient = client;
        Logger.v(TAG, "connect() " + mConfig.getServerURI() + " as " + clientId);
        client.connect(options);
    }

    public synchronized boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }

    /**
     * One of AndroidMqttClient.MQTT_*; MQTT_CLOSED before the first connect.
     */
    public synchronized int getConnState() {
        if (mClient == null) {
            return AndroidMqttClient.MQTT_CLOSED;
        }
        return mClient.getConnState();
    }

    public synchronized boolean ping() throws MqttException {
        if (mClient == null) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        }
        return mClient.ping();
    }

    public synchronized void disconnect() throws MqttException {
        if (mClient != null && mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    public synchronized boolean subscribe(String[] topics) throws MqttException {
        if (mClient == null) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        }
        // Every topic gets QoS 1, at-least-once delivery, so a message can arrive twice.
        int[] qos = new int[topics.length];
        java.util.Arrays.fill(qos, QOS);
        mClient.subscribe(topics, qos);
        return true;
    }

    public synchronized boolean unsubscribe(String[] topics) throws MqttException {
        if (mClient == null) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        }
        mClient.unsubscribe(topics);
        return true;
    }

    /**
     * The keep-alive in milliseconds: how often PushService schedules its ping alarm.
     */
    public long getKeepAliveInterval() {
        // MQTT keep-alive is in seconds, so a value of 60 gives 60000 ms.
        return mConfig.getKeepAlive() * 1000L;
    }

    public synchronized Bundle dump() {
        Bundle bundle = new Bundle();
        bundle.putString("MqttConfig", String.valueOf(mConfig));
        if (mClient != null) {
            bundle.putAll(mClient.dump());
        }
        return bundle;
    }

    /**
     * Callers hold the lock and have checked that mClient is non-null. Errors are only logged, and
     * mClient is cleared regardless, so connect can always build a fresh client.
     */
    private void close() {
        try {
            if (mClient.isConnected()) {
                mClient.disconnectForcibly();
            }
            mClient.close();
        } catch (MqttException e) {
            Logger.w(TAG, "close() " + e);
        }
        mClient = null;
    }
}
