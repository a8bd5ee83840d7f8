/*
 * Collects splash-ad analytics events as deferred Runnables. When sendEvent() runs them, each one
 * becomes a Message that is posted to this Handler with a three-second delay. Builder methods
 * choose a label and message from the ad kind reported by DoubanAd, checked in a fixed order.
 * isResumeType turns into the "hot" or "cold" type field. A later build replaces the stored
 * Runnable in its slot, except buildThirdEvent when no ad kind matches. setDoubanAd must be called
 * before buildDoubanSuccessEvent, buildThirdEvent or buildThirdTimeOut, because those read
 * doubanAd without a null check.
 */
package com.talderex.radio.ui.fragment.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.talderex.ad.model.DoubanAd;
import com.talderex.frodo.utils.AppContext;

public class SplashEventHandler extends Handler {

    /**
     * These are used as Message.what codes, alongside AD_DECODE_FAILED (2); only EVENT_DOUBAN
     * leads to trackAdsLaunch in handleMessage.
     */
    private static final int EVENT_DOUBAN = 0;
    private static final int EVENT_THIRD = 1;

    private static final int EVENT_DELAY = 3000;
    public static final int AD_DECODE_FAILED = 2;

    /**
     * Filled by the build methods and run by sendEvent(), which skips any slot that is still null.
     */
    Runnable mDoubanAdRunnable;
    Runnable mThirdRunnable;
    Runnable mDecodeAdFaileRunnable;
    DoubanAd doubanAd;
    boolean isResumeType;

    public SplashEventHandler(boolean isResumeType) {
        this.isResumeType = isResumeType;
    }

    public void setDoubanAd(DoubanAd doubanAd) {
        this.doubanAd = doubanAd;
    }

    public void buildDoubanEvent(final boolean isSuccess, final String msg) {
        // isSuccess and msg are captured now, but the hot/cold type and the ad id are read only
        // when the Runnable runs, so a later setDoubanAd changes the reported id.
        final String label = isSuccess ? "ads_launch_success" : "ads_launch_fail";
        mDoubanAdRunnable = new Runnable() {
            @Override
            public void run() {
                sendDoubanEvent(isSuccess, label, msg);
            }
        };
    }

    public void buildDoubanSuccessEvent(int splashTempAdType) {
        String msg;
        // Ad kinds are tested in this order, so an ad that reports several kinds takes the first
        // match. Only an ad that matches none of them reaches getDoubanSuccessString; for example,
        // type 1 gives "server_ad_success".
        if (doubanAd.isGdtAd()) {
            msg = "gdt_success";
        } else if (doubanAd.isHwAd()) {
            msg = "hw_success";
        } else if (doubanAd.isMiAd()) {
            msg = "mi_success";
        } else {
            msg = getDoubanSuccessString(splashTempAdType);
        }
        buildDoubanEvent(true, msg);
    }

    public void buildThirdEvent(final boolean isSuccess, final String errorMsg, final long duration) {
        String label = null;

        if (doubanAd.isGdtAd()) {
            label = isSuccess ? "gdt_launch_success" : "gdt_launch_fail";
        } else if (doubanAd.isHwAd()) {
            label = isSuccess ? "hw_launch_success" : "hw_launch_fail";
        } else if (doubanAd.isMiAd()) {
            label = isSuccess ? "mi_launch_success" : "mi_launch_fail";
        }

        // When no ad kind matches, mThirdRunnable keeps its previous value, possibly null, and
        // sendEvent() sends nothing new for it.
        if (null != label) {
            final String finalLabel = label;
            mThirdRunnable = new Runnable() {
                @Override
                public void run() {
                    sendThirdEvent(finalLabel, errorMsg, duration);
                }
            };
        }
    }

    public void buildThirdTimeOut(final long duration) {
        String timeoutMsg = null;
        if (doubanAd.isGdtAd()) {
            timeoutMsg = "gdt timeout";
        } else if (doubanAd.isHwAd()) {
            timeoutMsg = "hw timeout";
        } else if (doubanAd.isMiAd()) {
            timeoutMsg = "mi timeout";
        }
        // Example: if isHwAd() is true and duration is 3000, this builds a failed event labelled
        // "hw_launch_fail", with msg "hw timeout" and duration "3000".
        if (timeoutMsg != null) {
            buildThirdEvent(false, timeoutMsg, duration);
        }
    }

    public void buildAdDecodeFailed(final String adId, final boolean isVideo, final int errorCode, final String extra) {
        mDecodeAdFaileRunnable = new Runnable() {
            @Override
            public void run() {
                sendAdDecodeFailed(adId, isVideo, errorCode, extra);
            }
        };
    }

    private void sendAdDecodeFailed(String adId, boolean isVideo, int errorCode, String extra){
        String type;
        if (isResumeType) {
            type = "hot";
        } else {
            type = "cold";
        }
        // extra is passed through unchanged and may be null.
        doSendEvent(AD_DECODE_FAILED,"ad_decode_failed",new Pair[]{
                new Pair("ad_id", adId),
                new Pair("res_type", isVideo ? "video" : "image"),
                new Pair("error_code", String.valueOf(errorCode)),
                new Pair("extra", extra),
                new Pair("type", type)});
    }

    private void sendDoubanEvent(boolean isSuccess, String label, String msg) {
        String type;
        if (isResumeType) {
            type = "hot";
        } else {
            type = "cold";
        }

        Pair[] pairs;

        // Failure events carry only type and msg. Success events also carry ad_id, which is ""
        // when no ad was set.
        if (isSuccess) {
            pairs = new Pair[]{new Pair("ad_id", getDoubanAdId()),
                    new Pair("type", type),
                    new Pair("msg", msg)};
        } else {
            pairs = new Pair[]{new Pair("type", type),
                    new Pair("msg", msg)};
        }
        doSendEvent(EVENT_DOUBAN, label, pairs);
    }

    private void sendThirdEvent(String label, String errorMsg, long duration) {
        String type;
        if (isResumeType) {
            type = "hot";
        } else {
            type = "cold";
        }

        Pair[] pairs;
        // The array is sized 3 or 4 so that msg appears only when errorMsg is non-null. A success
        // event therefore carries just ad_id, duration and type.
        if(errorMsg != null){
            pairs  = new Pair[4];
        } else {
            pairs  = new Pair[3];
        }
        pairs[0] = new Pair("ad_id", getDoubanAdId());
        pairs[1] = new Pair("duration", String.valueOf(duration));
        pairs[2] = new Pair("type", type);
        if (errorMsg != null) {
            pairs[3] = new Pair("msg", errorMsg);
        }

        doSendEvent(EVENT_THIRD, label, pairs);
    }

    private void doSendEvent(int eventType, String label, Pair<String, String>[] pairs) {
        Message message = Message.obtain();
        message.what = eventType;
        message.obj = new EventData(pairs, label);
        // The delay is a literal 3000 ms, so every event reaches handleMessage about three seconds
        // after sendEvent().
        sendMessageDelayed(message, 3000);
    }

    private String getDoubanAdId() {
        if (doubanAd != null) {
            return doubanAd.id;
        }
        return "";
    }

    @Override
    public void handleMessage(Message msg) {
        EventData eventData = (EventData) msg.obj;
        if (msg.what == EVENT_DOUBAN) {
            trackAdsLaunch(AppContext.getApp());
        }
    }

    private void trackAdsLaunch(Context context) {
    }

    public void sendEvent(){
        // Runnables fire in the order decode failure, ad launch, third-party. All use the same
        // delay, so their messages are queued in that order.
        if(mDecodeAdFaileRunnable != null){
            mDecodeAdFaileRunnable.run();
        }
        if(mDoubanAdRunnable != null){
            mDoubanAdRunnable.run();
        }
        if(mThirdRunnable != null){
            mThirdRunnable.run();
        }
    }

    /**
     * Message payload that pairs an event's key/value pairs with its label.
     */
    private static class EventData {
        final Pair<String, String>[] pairs;
        final String label;

        public EventData(Pair[] pairs, String label) {
            this.pairs = pairs;
            this.label = label;
        }
    }

    // 0: preloaded ad, 1: ad from server, 2: backup ad
    private String getDoubanSuccessString(int splashTempAdType) {
        // Any value other than 0, 1 or 2 yields "unknown".
        switch (splashTempAdType) {
            case 0:
                return "preload_ad_success";
            case 1:
                return "server_ad_success";
            case 2:
                return "backup_ad_success";
        }
        return "unknown";
    }
}
