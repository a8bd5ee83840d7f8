package com.talderex.push.processor;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Handles each MQTT message PushService receives.
 */
public interface MessageProcessor {
    void process(String topic, MqttMessage message);
}
