package com.talderex.radio.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.talderex.radio.mediaplayer.PlayLogManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge exposed to page JavaScript. Each message is a JSON object whose "type" selects the
 * action: "setSrc", "play" or "pause".
 */
public class WebViewInterface {
    private String TAG = this.getClass().getName();

    private Context context;

    private URLCallbackListener urlCallbackListener;

    private String src;

    private boolean shownToUser;

    private String sid;

    private String url;

    private Timer timer;

    public WebViewInterface(Context context, boolean shownToUser) {
        this.context = context;
        this.shownToUser = shownToUser;
    }

    /**
     * JavaScript calls this on a background thread, not the UI thread, so listener callbacks run
     * there too. A null message is ignored.
     */
    @JavascriptInterface
    public void postMessage(String jsonValue) {
        if (null != jsonValue) {
            LogUtils.d(TAG, "postMessage()->message:" + jsonValue);
            handleJsonValue(jsonValue);
        }
    }

    private void handleJsonValue(String jsonValue) {
        if (TextUtils.isEmpty(jsonValue)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonValue);
            // getString throws if "type" or "value" is missing; the catch below only logs it, so
            // such messages are dropped.
            String type = jsonObject.getString("type");
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("setSrc")) {
                    LogUtils.d(TAG, "handleJsonValue()-> type:" + "setSrc");
                    if (null != urlCallbackListener) {
                        String value = jsonObject.getString("value");
                        LogUtils.d(TAG, "handleJsonValue()-> type:" + "setSrc  value:" + value);
                        if (!TextUtils.isEmpty(value)) {
                            // Store src before cancelling the timer, so a pending check that is
                            // already running sees a non-empty src.
                            this.src = value;
                            cancelTimer();
                            urlCallbackListener.onUrlBack(value);
                        }
                    }

                } else if (type.equals("play")) {
                    LogUtils.d(TAG, "handleJsonValue()-> type:" + "play");
                    if (null != urlCallbackListener) {
                        urlCallbackListener.onPlay();
                    }

                } else if (type.equals("pause")) {
                    LogUtils.d(TAG, "handleJsonValue()-> type:" + "pause");
                    if (null != urlCallbackListener) {
                        urlCallbackListener.onPause();
                    }

                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "handleJsonValue()-> fail");
        }
    }

    private void cancelTimer() {
        if (null != timer) {
            LogUtils.d(TAG, "cancelTimer()");
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Used only for pages not shown to the user. Any earlier timer is replaced. After 6000 ms, if
     * no setSrc has arrived, the error is reported.
     */
    private void checkError() {
        if (!shownToUser) {
            cancelTimer();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(src) && urlCallbackListener != null) {
                        LogUtils.e(TAG, "checkError()->get src error");
                        // sid and url are read when the timer fires. The log is sent only if
                        // setRelatedInfo gave both of them by then.
                        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(url)) {
                            new PlayLogManager(context).sendPartnerPageWithoutSrcLog(context, sid, url);
                        }
                        urlCallbackListener.onSrcUrlError();
                    }
                }
            }, 6 * 1000);
        }


    }

    public void setURLCallbackListener(URLCallbackListener listener, boolean needCheck) {
        this.urlCallbackListener = listener;
        // Clearing src means the check waits for a fresh setSrc for this listener.
        this.src = "";
        if (needCheck) {
            checkError();
        }
    }

    public void setRelatedInfo(String sid, String url) {
        this.sid = sid;
        this.url = url;
    }

    public interface URLCallbackListener {
        void onUrlBack(String url);

        void onSrcUrlError();

        void onPlay();

        void onPause();

        void onStart();
    }
}
