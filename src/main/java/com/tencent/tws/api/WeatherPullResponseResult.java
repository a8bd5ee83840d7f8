/*
 * Result codes for a weather pull: success is zero, and the other two codes are negative.
 */
package com.tencent.tws.api;

public class WeatherPullResponseResult {
	public static int ERROR = -2;

	public static int EXPIREDATA = -1;//表明手机返回的数据，来自缓存数据;

	public static int SUC = 0;//表明手机返回的数据，数据是新的;
}
