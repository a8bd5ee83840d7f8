/*
 * Holds the compile-time constants the ad code shares: connection-type tokens, ad type names, stat
 * action names, network codes and timing values. Because they are static final strings and
 * primitives, Java inlines them into the code that uses them, so a changed value only reaches
 * callers once those callers are recompiled.
 */
package com.talderex.ad.core;

public class ConStants {

    public static final String AD_CONN_TYPE_ALL = "all_condition";
    public static final String AD_CONN_TYPE_CONN = "connected";
    public static final String AD_CONN_TYPE_FAST_CONN = "fast_connected";
    public static final String AD_CONN_TYPE_WIFI_CONN = "wifi_connected";

    public static final String AD_LIB_VERSION = "1.0.0";
    /**
     * The product 24 * 60 * 60 * 1000 is worked out in int arithmetic as 86,400,000, which stays
     * under the int limit, and is then widened to long.
     */
    public static final long ONE_DAY_TIME_MILS = 24 * 60 * 60 * 1000;

    public static final String AD_TYPE_COMMERCIAL = "commercial";
    public static final String AD_TYPE_PROMOTION = "promote";

    public static final long DEFAULT_REQUEST_TIME_ZONE = 24 * 60 * 60 * 1000;
    public static final String FILE_KEY_DOUBAN_ADS = "file_key_douban_ads";

    public static final String DEBUG_FAKE_DATA = "debug_fake_data";
    public static final String SP_KEY_LAST_REQUEST_TIME = "sp_key_ad_last_request_time";
    public static final int DEFAULT_CHECK_HOUR = 24;

    public static final String AD_SHOW_PLACE = "splash_screen";

    public static final String ADSTAT_ACTION_IMPRESSION = "impression";
    public static final String ADSTAT_ACTION_CLICKED = "clicked";
    public static final String ADSTAT_ACTION_AUTO_CLOSED = "auto_closed";
    public static final String ADSTAT_ACTION_CLOSED = "closed";

    /**
     * These network codes are compared by value, not by order: 3G takes 2 and 2G takes 3, so the
     * numbers do not run in the order the names are listed.
     */
    public static final int STAT_NET_WIFI = 1;
    public static final int STAT_NET_2G = 3;
    public static final int STAT_NET_3G = 2;
    public static final int STAT_NET_UNKNOWN = 4;

    public static final int ADSTAT_RESPONSE_OK = 0;
}
