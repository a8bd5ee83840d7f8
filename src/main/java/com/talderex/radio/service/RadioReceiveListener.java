/*
 * Receives the buffering percent, position, duration and URL of the stream.
 */
package com.talderex.radio.service;

// 电台的播放统计接口
public interface RadioReceiveListener {

	/**
	 * Player passes -1 for the first three values when buffering stalls.
	 */
	public void receive(int downloadPercent, int playPosition,
			int playDuration, String url);

}
