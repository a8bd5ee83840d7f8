/*
 * Turns an entry-source code and a programme id into one analytics event and one log line. Two
 * entry points split the codes by range. recordUserActionCommon handles codes 0 to 12 and builds
 * the label from a fixed source tag and the id. recordUserActionWeb handles codes 13 to 15 and
 * also appends a share id as the refer field. Each event goes through StaticsUtils.recordEvent
 * with the application context from FMApp, under one of three event names chosen by programme
 * category. Any code a method does not list, FROM_ELSE included, falls to its default branch and
 * records nothing.
 */
package com.talderex.radio.utils;

import com.talderex.radio.FMApp;

public class ProgrammeRecordUtils {
    private static final String TAG = "ProgrammeRecordUtils";

    /**
     * Codes 0 to 5 belong to ordinary programmes; recordUserActionCommon reports all six under the
     * event name "programmeEntry2".
     */
    public static final int FROM_COMMON_MY_COLLECT = 0;

    public static final int FROM_COMMON_OFFLINE = 1;

    public static final int FROM_COMMON_MY_MAKE = 2;

    public static final int FROM_COMMON_GUESS_YOU_LIKE = 3;

    public static final int FROM_COMMON_HOT = 4;

    public static final int FROM_COMMON_CAMERA = 5;

    /**
     * Codes 6 to 9 belong to the daily private programme; recordUserActionCommon reports them
     * under "dailyPrivateEntry2".
     */
    public static final int FROM_USER_DAILY_AD = 6;

    public static final int FROM_USER_DAILY_DISCOVER = 7;

    public static final int FROM_USER_DAILY_OFFLINE = 8;

    public static final int FROM_USER_DAILY_CAMERA = 9;

    /**
     * Codes 10 to 12 belong to the shared-songs programme; recordUserActionCommon reports them
     * under "sharedSongsEntry2".
     */
    public static final int FROM_USER_SHARE_DISCOVER = 10;

    public static final int FROM_USER_SHARE_OFFLINE = 11;

    public static final int FROM_USER_SHARE_CAMERA = 12;

    /**
     * Codes 13 to 15 are matched only by recordUserActionWeb, so passing them to
     * recordUserActionCommon records nothing.
     */
    public static final int FROM_WEB_VIEW_REFER_COMMON = 13;

    public static final int FROM_WEB_VIEW_REFER_USER_SHARE = 14;

    public static final int FROM_WEB_VIEW_REFER_USER_DAILY = 15;

    /**
     * Neither switch has a case for this value, so it always hits a default branch and produces no
     * event.
     */
    public static final int FROM_ELSE = 16;

    /**
     * The label takes the form "source:<tag>|id:<programmeId>". For example, programme 42 with
     * FROM_COMMON_HOT records "programmeEntry2" with "source:programmes-hot|id:42". FMApp must
     * already be initialised, because every case reads the application context through it.
     */
    public static void recordUserActionCommon(int programmeId, int from) {
        switch (from) {
            case FROM_COMMON_MY_COLLECT:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "programmeEntry2", "source:programmes-collected|id:" + programmeId);
                LogUtils.e(TAG, "普通歌单-我的收藏" + programmeId);
                break;
            case FROM_COMMON_OFFLINE:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "programmeEntry2", "source:programmes-offline|id:" + programmeId);
                LogUtils.e(TAG, "普通歌单-我的离线" + programmeId);
                break;
            case FROM_COMMON_MY_MAKE:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "programmeEntry2", "source:programmes-created|id:" + programmeId);
                LogUtils.e(TAG, "普通歌单-我的制作" + programmeId);
                break;
            case FROM_COMMON_GUESS_YOU_LIKE:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "programmeEntry2", "source:programmes-guess|id:" + programmeId);
                LogUtils.e(TAG, "普通歌单-猜你喜欢" + programmeId);
                break;
            case FROM_COMMON_HOT:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "programmeEntry2", "source:programmes-hot|id:" + programmeId);
                LogUtils.e(TAG, "普通歌单-热门" + programmeId);
                break;
            case FROM_COMMON_CAMERA:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "programmeEntry2", "source:fm-scan-qrcode|id:" + programmeId);
                LogUtils.e(TAG, "普通歌单-二维码扫描" + programmeId);
                break;
            case FROM_USER_DAILY_AD:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "dailyPrivateEntry2", "source:launch-ad|id:" + programmeId);
                LogUtils.e(TAG, "每日私人歌单-首屏广告" + programmeId);
                break;
            case FROM_USER_DAILY_DISCOVER:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "dailyPrivateEntry2", "source:programmes-guess|id::" + programmeId);
                LogUtils.e(TAG, "每日私人歌单-发现" + programmeId);
                break;

            case FROM_USER_DAILY_OFFLINE:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "dailyPrivateEntry2", "source:programmes-offline|id:" + programmeId);
                LogUtils.e(TAG, "每日私人歌单-离线" + programmeId);
                break;
            case FROM_USER_DAILY_CAMERA:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "dailyPrivateEntry2", "source:fm-scan-qrcode|id::" + programmeId);
                LogUtils.e(TAG, "每日私人歌单-二维码扫描" + programmeId);
                break;
            case FROM_USER_SHARE_DISCOVER:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "sharedSongsEntry2", "source:programmes-created|id:" + programmeId);
                LogUtils.e(TAG, "我分享的歌曲歌单-发现" + programmeId);
                break;
            case FROM_USER_SHARE_OFFLINE:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "sharedSongsEntry2", "source:programmes-offline|id:" + programmeId);
                LogUtils.e(TAG, "我分享的歌曲歌单-离线" + programmeId);
                break;
            case FROM_USER_SHARE_CAMERA:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "sharedSongsEntry2", "source:fm-scan-qrcode|id:" + programmeId);
                LogUtils.e(TAG, "我分享的歌曲歌单-二维码扫描" + programmeId);
                break;
            // Web codes 13 to 15, FROM_ELSE and any out-of-range value end here silently, with no
            // event and no log line.
            default:
                break;
        }
    }

    /**
     * The label is always "source:mobile|id:<programmeId>|refer:<shareId>". For example, id 7 with
     * share id "abc" gives "source:mobile|id:7|refer:abc". Because this is plain Java string
     * concatenation, a null shareId appears as the text "null".
     */
    public static void recordUserActionWeb(int programmeId, String shareId, int from) {
        switch (from) {
            case FROM_WEB_VIEW_REFER_COMMON:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "programmeEntry2", "source:mobile|id:" + programmeId + "|refer:" + shareId);
                LogUtils.e(TAG, "普通歌单-Web:source:mobile|id:" + programmeId + "|refer:" + shareId);
                break;
            case FROM_WEB_VIEW_REFER_USER_SHARE:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "dailyPrivateEntry2", "source:mobile|id:" + programmeId + "|refer:" + shareId);
                LogUtils.e(TAG, "我分享的歌曲歌单-Web:source:mobile|id:" + programmeId + "|refer:" + shareId);
                break;
            case FROM_WEB_VIEW_REFER_USER_DAILY:
                StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "sharedSongsEntry2", "source:mobile|id:" + programmeId + "|refer:" + shareId);
                LogUtils.e(TAG, "每日私人歌单-Web:source:mobile|id:" + programmeId + "|refer:" + shareId);
                break;
            // Codes below 13 or above 15 reach this branch and record nothing, so the common codes
            // must go through recordUserActionCommon instead.
            default:
                break;
        }
    }
}
