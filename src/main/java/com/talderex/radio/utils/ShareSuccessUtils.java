/*
 * Holds the type, channel and id of a share in static fields, which clearData resets to empty
 * strings.
 */
package com.talderex.radio.utils;

public class ShareSuccessUtils {
	public static String shareType = "";
	public static String shareChannel = "";
	public static String shareId = "";

	public static void sendSuccessLog() {
	}

	public static void clearData() {
		shareType = "";
		shareChannel = "";
		shareId = "";
	}
}
