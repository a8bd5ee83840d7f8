/*
 * Tracks a WoFM subscription status and, while it applies, rewrites media URLs to alternate hosts.
 * Status, pid, phone number, token, IMEI, activation time and a guide flag live in the shared
 * preferences that RadioManager supplies. Status and phone number are also cached in fields, and
 * the save methods update the cache and storage together. isActive needs the subscribed status and
 * a mobile, non-Wi-Fi connection, and it gates only the String-based URL rewrites, not the
 * in-place Songs variants. buildToken turns a phone number into an MD5 hex token.
 */
package com.talderex.radio.controller;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.api.Api;
import com.talderex.fm.model.Songs;
import com.talderex.radio.FmApp;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.util.NetworkHelper;

import java.security.MessageDigest;

public class WoFmManager {

    private final static String TAG = WoFmManager.class.getSimpleName();

    private final static String API_HOST = "";

    public static final String WOFM_KEY_SUBSCRIBE = "b";
    public static final String WOFM_KEY_UNSUBSCRIBE = "q";
    public static final String WOFM_KEY_FREE = "f";

    private Api mDoubanApi;
    private FmApp mFmApp;
    private FMSharedPreferences mFmsp;
    private WoFMStatus mCurrentStatus;
    private String mPhoneNumber;

    /**
     * Each status pairs the integer stored under the "status" preference key with a display label;
     * from() maps a stored code back and returns null for codes no constant uses.
     */
    public enum WoFMStatus {
        STATUS_SUBSCRIBED(1, "已订购"), STATUS_FREE_SUBSCRIBED(2, "试用中"),
        STATUS_UNSUBSCRIBED(3, "已退订"), STATUS_NORMAL(0, "未订购");

        private int type;
        private String comment;
        private WoFMStatus(int type, String comment) {
            this.type = type;
            this.comment = comment;
        }

        public int type() {
            return type;
        }

        public String typeString() {
            return String.valueOf(type);
        }

        public String comment() {
            return comment;
        }

        public String commentString() {
            return String.valueOf(comment);
        }

        /**
         * Matches the decimal text of each code, so "1" gives STATUS_SUBSCRIBED, while "01", " 1"
         * or null give null.
         */
        public static WoFMStatus from(String typeString) {
            for (WoFMStatus status : WoFMStatus.values()) {
                if (status.typeString().equals(typeString)) {
                    return status;
                }
            }
            return null;
        }

        /**
         * For example 2 gives STATUS_FREE_SUBSCRIBED, while 5 gives null, which leaves
         * getWoFMStatus returning null.
         */
        public static WoFMStatus from(int type) {
            for (WoFMStatus status : WoFMStatus.values()) {
                if (status.type == type) {
                    return status;
                }
            }
            return null;
        }
    }


    /**
     * Rewrites only while isActive holds; each of the mr3, mr4 and mr5 hosts maps to the cm host
     * with the same digit, so a URL on mr4 comes back on cm4. Null or empty input is returned
     * unchanged.
     */
    public String replaceMP3Url(String url, Context context) {
        if (!TextUtils.isEmpty(url) && isActive(context)) {
            return url.replace("mr3.talderex.com", "cm3.talderex.com")
                    .replace("mr4.talderex.com", "cm4.talderex.com")
                    .replace("mr5.talderex.com", "cm5.talderex.com");
        }
        return url;
    }

    /**
     * Both img3 and img5 map to ci3; null, empty or inactive cases return the input untouched.
     */
    public String replaceImgUrl(String url, Context context) {
        if (!TextUtils.isEmpty(url) && isActive(context)) {
            return url.replace("img3.talderex.com", "ci3.talderex.com").replace(
                    "img5.talderex.com", "ci3.talderex.com");
        }
        return url;

    }

    /**
     * Mutates each song's url in place with the same host mapping as replaceMP3Url, but with no
     * isActive check; a null list and null entries are skipped.
     */
    public void replaceMp3Url(Songs songs) {
        if (songs != null && songs.song != null) {
            for (Songs.Song s : songs.song) {
                if (s != null && s.url != null) {
                    s.url = s.url.replace("mr3.talderex.com", "cm3.talderex.com")
                            .replace("mr4.talderex.com", "cm4.talderex.com")
                            .replace("mr5.talderex.com", "cm5.talderex.com");
                }
            }
        }
    }

    /**
     * Applies the img3/img5 to ci3 mapping to each song's url field in place, with no isActive
     * check.
     */
    public void replaceImgUrl(Songs songs) {
        if (songs != null && songs.song != null) {
            for (Songs.Song s : songs.song) {
                if (s != null && s.url != null) {
                    s.url = s.url.replace("img3.talderex.com", "ci3.talderex.com")
                            .replace("img5.talderex.com", "ci3.talderex.com");
                }
            }
        }
    }

    /**
     * saveStatus refills mCurrentStatus from the code it writes, here STATUS_NORMAL (0); pid and
     * phone are stored as empty strings, not removed.
     */
    public void logout() {
        mCurrentStatus = null;
        saveStatus(WoFMStatus.STATUS_NORMAL.type());
        savePid("");
        savePhoneNumber("");
    }

    /**
     * Same reset as logout, but it records STATUS_UNSUBSCRIBED (3), so getWoFMStatus reports an
     * unsubscribe instead of STATUS_NORMAL.
     */
    public void unscribe() {
        mCurrentStatus = null;
        saveStatus(WoFMStatus.STATUS_UNSUBSCRIBED.type());
        savePid("");
        savePhoneNumber("");
    }

    /**
     * Needs the app's RadioManager; mFmsp must be assigned before getPhoneNumber runs, because
     * that call falls back to the stored phone number.
     */
    public WoFmManager(FmApp fmApp, Api api) {
        mFmApp = fmApp;
        mFmsp = mFmApp.getRadioManager().getSharedPreferences();
        mDoubanApi = api;
        mPhoneNumber = getPhoneNumber();
    }

    public boolean isUnicom() {
        return NetworkHelper.getServiceSupplier(mFmApp) ==
                NetworkHelper.PhoneServiceSupplier.CHINA_UNICOM;
    }

    public void savePid(String pid) {
        mFmsp.putString("pid", pid);
    }

    public void saveStatus(int status) {
        // A code that no constant matches caches null here, so the next getWoFMStatus call reads
        // storage again.
        mCurrentStatus = WoFMStatus.from(status);
        mFmsp.putInt("status", status);
    }

    public void savePhoneNumber(String pn) {
        mPhoneNumber = pn;
        mFmsp.putString("phone", pn);
    }

    public void saveWoFMToken(String t) {
        mFmsp.putString("wofm_token", t);
    }

    /**
     * True only when the status is exactly STATUS_SUBSCRIBED (the trial code 2 does not count) and
     * the active network is mobile and not Wi-Fi.
     */
    public boolean isActive(Context c) {
        return isSubscribe() &&
                !NetworkHelper.isActiveNetWorkWifi(c) && NetworkHelper.isActiveNetworkMobile(c);
    }

    public boolean isSubscribe() {
        return getWoFMStatus() == WoFMStatus.STATUS_SUBSCRIBED;
    }

    private int getStatus() {
        return mFmsp.getInt("status", WoFMStatus.STATUS_NORMAL.type);
    }

    public String getPid() {
        return mFmsp.getString("pid", null);
    }


    public void saveImei(String mImei) {
        mFmsp.putString("wofm_imei", mImei);
    }

    public void saveActiveTime(long time) {
        mFmsp.putLong("wofm_active_time", time);
    }

    public long getActiveTime() {
        return mFmsp.getLong("wofm_active_time", 0l);
    }

    public String getPhoneNumber() {
        // Null and the empty string written by logout both trigger a re-read; after logout the
        // stored value is also empty, so "" is returned, while a key that was never set gives
        // null.
        if (TextUtils.isEmpty(mPhoneNumber)) {
            mPhoneNumber = mFmsp.getString("phone", null);
        }
        return mPhoneNumber;
    }

    public String getImei() {
        return mFmsp.getString("wofm_imei", null);
    }

    public WoFMStatus getWoFMStatus() {
        // Only a null cache triggers a read from storage; if the read throws, the cache stays null
        // and null is returned.
        if (mCurrentStatus == null) {
            try {
                mCurrentStatus =
                        WoFMStatus.from(mFmsp.getInt("status",
                                WoFMStatus.STATUS_NORMAL.type));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return mCurrentStatus;
    }


    /**
     * All four must hold: a mobile connection, the guide flag still at its default true, the
     * isUnicom supplier check, and any status other than STATUS_SUBSCRIBED, so trial users still
     * qualify.
     */
    public boolean isShowGuide(Context context){
        return NetworkHelper.isActiveNetworkMobile(context) &&
                isFirstShowGuide() && isUnicom() &&
                getWoFMStatus() != WoFMStatus.STATUS_SUBSCRIBED;
    }

    public  boolean isFirstShowGuide() {
        return mFmsp.getBoolean("wofm_first_show_guide", true);
    }

    /**
     * Persists false, so isFirstShowGuide, and with it isShowGuide, stays false from then on.
     */
    public void showGuideSuccess() {
        mFmsp.putBoolean("wofm_first_show_guide", false);
    }


    /**
     * The digested text is the phone number, a plus sign, a fixed word and a trailing plus sign;
     * the bytes use the platform default charset, and a null phone number contributes the text
     * "null".
     */
    public String buildToken(String phoneNumber) {
        StringBuilder sb = new StringBuilder();
        sb.append(phoneNumber).append("+");
        sb.append("douban+");
        return getMD5(sb.toString().getBytes());
    }

    /**
     * Returns the 32-character lowercase hex MD5 of source, or null if the digest cannot be
     * created.
     */
    public String getMD5(byte[] source) {
        String s = null;
        char hexDigits[] = {      // 用来将字节转换成 16 进制表示的字符
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f' };
        try {
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            md.update( source );
            byte tmp[] = md.digest();          // MD5 的计算结果是一个 128 位的长整数，用字节表示就是 16 个字节
            char str[] = new char[16 * 2];   // 每个字节用 16 进制表示的话，使用两个字符，所以表示成 16 进制需要 32 个字符
            int k = 0;                                // 表示转换结果中对应的字符位置
            for (int i = 0; i < 16; i++) {          // 从第一个字节开始，对 MD5 的每一个字节转换成 16 进制字符的转换
                byte byte0 = tmp[i];                 // 取第 i 个字节
                // For byte 0xA3 (-93), int promotion gives 0xFFFFFFA3, the shift gives 0x0FFFFFFA
                // and the mask gives 0xA, so 'a' is written; the low nibble then adds '3', giving
                // "a3". The mask keeps the sign bits out of the index.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];  // 取字节中高 4 位的数字转换, >>> 为逻辑右移，将符号位一起右移,此处未发现两种符号有何不同
                str[k++] = hexDigits[byte0 & 0xf];            // 取字节中低 4 位的数字转换
            }
            s = new String(str);                                 // 换后的结果转换为字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

}
