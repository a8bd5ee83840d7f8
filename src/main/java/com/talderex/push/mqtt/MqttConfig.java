/*
 * Holds the settings for an MQTT client connection. A broker URI shared by the whole process lives
 * in a static volatile field. Each instance also carries its own server URI, keep-alive, user
 * name, Paho ping sender and message callback. The constructor sets all of these and the setters
 * can change them later. Neither setter touches the other URI.
 */
package com.talderex.push.mqtt;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttPingSender;

public class MqttConfig {
	/**
	 * The broker PushService connects to; a setting, so that a run or a test can point it at this machine
	 * (e.g. "tcp://127.0.0.1:1883").
	 */
	private static volatile String sBrokerURI = "ssl://push.example:4392";

	/**
	 * The volatile write lets other threads see the new URI on their next getBrokerURI call.
	 * Instances that were already built keep their own mServerURI.
	 */
	public static void setBrokerURI(String serverURI) {
		sBrokerURI = serverURI;
	}

	public static String getBrokerURI() {
		return sBrokerURI;
	}

	private String mServerURI;
	private int mKeepAlive;
	private String mUserName;
	private MqttPingSender mPingSender;
	private MqttCallback mCallback;

	public MqttConfig(String serverURI, int keepAlive, String userName,
			MqttPingSender pingSender, MqttCallback callback) {
		mServerURI = serverURI;
		mKeepAlive = keepAlive;
		mUserName = userName;
		mPingSender = pingSender;
		mCallback = callback;
	}

	public String getServerURI() {
		return mServerURI;
	}

	public void setServerURI(String serverURI) {
		mServerURI = serverURI;
	}

	public int getKeepAlive() {
		return mKeepAlive;
	}

	public void setKeepAlive(int keepAlive) {
		mKeepAlive = keepAlive;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public MqttPingSender getPingSender() {
		return mPingSender;
	}

	public void setPingSender(MqttPingSender pingSender) {
		mPingSender = pingSender;
	}

	public MqttCallback getCallback() {
		return mCallback;
	}

	public void setCallback(MqttCallback callback) {
		mCallback = callback;
	}

	@Override
	public String toString() {
		// The user name is not part of this text; every other instance field is.
		return "MqttConfig{" + "mServerURI='" + mServerURI + '\''
				+ ", mKeepAlive=" + mKeepAlive + ", mPingSender=" + mPingSender
				+ ", mCallback=" + mCallback + '}';
	}
}
