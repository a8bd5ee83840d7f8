/*
 * Wraps a MyWebView that loads a page, exposes WebViewInterface to it as window.Android, and
 * drives the page's audio from native code. loadUrl records url and sid, hands the listener and
 * related info to the interface, and then posts the load to the main looper. Each time a page
 * finishes loading, the script from the app's AudioPatchUtil is run in it. pause, play and
 * postTime call window.onAudioMessage, so they rely on the page or the injected script to define
 * it. shownToUser switches behaviour: a visible view opens non-song links in another app, while a
 * hidden one toasts and logs load errors.
 */
package com.talderex.radio.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talderex.radio.FMApp;
import com.talderex.radio.component.webview.MyWebView;
import com.talderex.radio.mediaplayer.PlayLogManager;

import java.util.List;

public class WebViewEncapsulation {
    private String TAG = getClass().getName();
    private Context context;
    private WebViewInterface webViewInterface;
    private MyWebView myWebView;
    private boolean shownToUser;
    private PlayLogManager playLogManager;
    /**
     * sid and url hold the values from the last loadUrl call; the error handler reads them.
     */
    private String sid;
    private String url;

    public WebViewEncapsulation(Context context, boolean shownToUser) {
        this.context = context;
        this.shownToUser = shownToUser;
        playLogManager = new PlayLogManager(context);
        myWebView = new MyWebView(context);
        iniWebView();
    }

    private void iniWebView() {
        webViewInterface = new WebViewInterface(context, shownToUser);

        // exposed to page scripts as window.Android
        myWebView.addJavascriptInterface(webViewInterface, "Android");

        myWebView.setWebViewClient(new WebViewClient() {
            private boolean hasInjected = false;


            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e(TAG, "onReceivedError()->onReceivedError()");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e(TAG, "onReceivedError()->error:" + error.getErrorCode() + error.getDescription());
                }

                // Only a hidden view reports errors, and the log is sent only when a sid was
                // given; url here is the field from loadUrl, not the failing request.
                if (!shownToUser) {
                    Toaster.show("网络错误");
                    if (!TextUtils.isEmpty(sid)) {
                        playLogManager.sendPartnerPageLoadErrorLog(context, sid, "load page get error->" + " URL:" + url + " ERROR:" + error);
                    }
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                // URLs that contain "song" load in the WebView; all others are consumed, opened
                // outside when shown, and simply dropped when hidden.
                if (!url.contains("song")) {
                    if (shownToUser) {
                        LogUtils.d(TAG, "shouldOverrideUrlLoading()");
                        handlePageSwitch(url);
                    }
                    result = true;
                } else {
                    result = false;
                }

                return result;
            }

            private void handlePageSwitch(String url) {
                Uri uri = Uri.parse(url);
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Checking for matching activities first means startActivity is called only when
                // some app can handle the URI.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                boolean isValid = !activities.isEmpty();
                if (isValid) {
                    LogUtils.d(TAG, "handlePageSwitch()-> isValid true");
                    context.startActivity(intent);
                } else {
                    LogUtils.d(TAG, "handlePageSwitch()-> isValid false");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.d(TAG, "onPageStarted()->url:" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injects again on each finished page, so every navigation inside the view gets
                // the current patch script.
                injectScriptFile(view, FMApp.getFMApp().getAudioPatchUtil().getJsString());
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d("TAG", "onLoadResource:" + url);
                if (url.contains(".js") && hasInjected == false) {
                    hasInjected = true;
                }
            }

            private void injectScriptFile(WebView view, String jsString) {
                // evaluateJavascript exists from API 19; older devices pass the string to loadUrl
                // instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    view.evaluateJavascript(jsString, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            LogUtils.d(TAG, "injectScriptFile:" + "api level more than 19:" + s);
                        }
                    });
                } else {
                    LogUtils.d(TAG, "injectScriptFile:api level less than 19");
                    view.loadUrl(jsString);
                }
            }
        });
    }

    public MyWebView getMyWebView() {
        return myWebView;
    }

    public void loadUrl(final String url, String sid, WebViewInterface.URLCallbackListener urlCallbackListener, boolean cheackWebPageErrorHandler) {

        // An empty url returns before the listener's onStart, so no callback fires.
        if (TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "loadUrl()->empty url return.");
            return;
        }

        LogUtils.d(TAG, "loadUrl()->url:" + url);
        this.url = url;
        this.sid = sid;
        if (urlCallbackListener != null) {
            // onStart is called on the caller's thread, before the load is even queued.
            urlCallbackListener.onStart();
        }
        webViewInterface.setURLCallbackListener(urlCallbackListener, cheackWebPageErrorHandler);
        webViewInterface.setRelatedInfo(sid, url);

        // WebView must be driven from the main thread, so posting here lets loadUrl be called from
        // any thread.
        Handler mainHandler = new Handler(context.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "loadUrl()->post runnable");
                myWebView.loadUrl(url);
            }
        };
        mainHandler.post(myRunnable);
    }

    public void pause() {
        // These call the WebView directly without posting, so they must be called on the main
        // thread.
        myWebView.loadUrl("javascript:window.onAudioMessage({type: 'pause'})");
    }

    public void play() {
        myWebView.loadUrl("javascript:window.onAudioMessage({type: 'play'})");
    }

    public void postTime(long currentTime) {
        // The time is sent as a string in the message object; for example, 1500 becomes
        // currentTime: '1500'.
        myWebView.loadUrl("javascript:window.onAudioMessage({type: 'timeupdate', currentTime: '" + currentTime + "'})");
    }

}
