/*
 * Extends WebView with one fixed setup applied from every constructor: settings, third-party
 * cookies, a URL-routing WebViewClient, a title-syncing WebChromeClient and a download listener.
 * Each navigation goes from UriWebViewClient.shouldOverrideUrlLoading to overrideHandleUrl.
 * Schemes that Schemas rejects are handed to other apps as Intents, and the rest load in the view.
 * Load errors go to an optional ErrorListener held by the client, and every SSL error is shown in
 * a dialog and then cancelled. Several paths cast the Context to Activity, so the view must be
 * created with an Activity.
 */
package com.talderex.radio.component.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talderex.radio.R;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.LogUtils;
import com.talderex.rexxar.utils.Utils;

import java.lang.reflect.Modifier;
import java.util.regex.Matcher;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebView extends WebView {
    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getName();
    /**
     * Holds only the last URL given to loadUrlIfNotLoadBefore; empty URLs are rejected before the
     * comparison, so the initial value never blocks a load.
     */
    private String lastUrl = "";
    /**
     * Kept so setErrorListener can reach the client after construction.
     */
    private UriWebViewClient uriWebViewClient;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setUp();
    }

    /**
     * Re-sets the user agent to its current value, turns on JavaScript and exposes
     * FrodoavaScriptInterface to page scripts under the global name "UriDispatcher".
     */
    private void setupFrodo() {
        fixWebViewJSInterface();
        WebSettings settings = getSettings();
        settings.setUserAgentString(settings.getUserAgentString());
        settings.setJavaScriptEnabled(true);
        addJavascriptInterface(new FrodoavaScriptInterface(), "UriDispatcher");
    }

    /**
     * On API 11 and later, removes the "searchBoxJavaBridge_" object so page scripts cannot reach
     * it.
     */
    private void fixWebViewJSInterface() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUp() {
        setupWebSettings(getSettings());
        acceptThirdPartyCookie();

        uriWebViewClient = new UriWebViewClient();
        setWebViewClient(uriWebViewClient);
        setWebChromeClient(getWebChromeClient());
        setDownloadListener(getDownloadListener());
    }

    /**
     * Runs from the constructor through init and setUp, so a subclass override runs before the
     * subclass's own field initializers.
     */
    @SuppressWarnings("deprecation")
    protected void setupWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setGeolocationEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes (8 MiB) of application cache, stored in the app's
        // cache directory.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        if (Utils.hasLollipop()) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (android.os.Build.VERSION.SDK_INT >= 18) {
            settings.setUseWideViewPort(true);
        }
    }

    /**
     * Looks up setAcceptThirdPartyCookies by reflection on the runtime CookieManager class and
     * only counts it as usable when that method is not abstract; a NoSuchMethodException leaves
     * the flag false and is only logged.
     */
    private void acceptThirdPartyCookie() {
        boolean hasAcceptThirdPartyMethod = false;
        try {
            int modifiers = CookieManager.getInstance().getClass().getMethod("setAcceptThirdPartyCookies", WebView.class, boolean.class).getModifiers();
            hasAcceptThirdPartyMethod = (modifiers & Modifier.ABSTRACT) == 0;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Both checks must pass; on pre-Lollipop devices the call is skipped even if the method
        // exists.
        if (Utils.hasLollipop() && hasAcceptThirdPartyMethod) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                Matcher matcher = Patterns.WEB_URL.matcher(title);
                if (matcher.matches()) {
                    return;
                }
                if (MyWebView.this.getContext() instanceof Activity) {
                    ((Activity) MyWebView.this.getContext()).setTitle(title);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to every origin that asks; the false third argument means the
                // grant is not remembered.
                callback.invoke(origin, true, false);
            }
        };
    }

    protected DownloadListener getDownloadListener() {
        // Every download is passed to an external app as an ACTION_VIEW Intent. Clearing the
        // component and selector leaves the data and category to choose the target. NEW_TASK is
        // set because the Context may not be an Activity, and if no app can open the URL the
        // exception is only logged.
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setComponent(null);
                i.setSelector(null);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Returning true stops the WebView from loading the URL, and returning false lets it load.
     * Requires an Activity context, because the cast throws otherwise.
     */
    protected boolean overrideHandleUrl(String url) {
        // Once the Activity is finishing, every navigation is suppressed.
        if (((Activity)getContext()).isFinishing()) {
            return true;
        }
        // A scheme such as "tel" or "market" fails Schemas.support and goes to another app; any
        // failure to start it is swallowed, and true is still returned so the view never tries to
        // load it.
        if (!Schemas.support(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if (url.startsWith("tel:")) {
            // 拨打电话
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            getContext().startActivity(intent);
            return true;
        }

        if (url.startsWith("mailto:")) {
            // 发送邮件
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            getContext().startActivity(intent);
            return true;
        }

        if (!TextUtils.isEmpty(getUrl())) {
            Uri uri = Uri.parse(getUrl());
        }

        return false;
    }

    /**
     * Skips null, empty and repeated requests, but only against the immediately previous one:
     * loading A, then B, then A loads A again.
     */
    public void loadUrlIfNotLoadBefore(String url) {
        if (TextUtils.isEmpty(url) || url.equals(lastUrl)) {
            LogUtils.d(TAG, "loadUrlIfNotLoadBefore()-> url is empty OR same url reload,return!");
            return;
        }

        lastUrl = url;
        LogUtils.d(TAG, "loadUrlIfNotLoadBefore()->load url:" + url);
        loadUrl(url);
    }

    /**
     * Routes navigations to overrideHandleUrl and reports load errors through an optional
     * ErrorListener.
     */
    public class UriWebViewClient extends WebViewClient {
        long startLoadTime = 0;
        private ErrorListener errorListener;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                HitTestResult hitTestResult = view.getHitTestResult();
            } catch (Exception ignored) {
            }
            return overrideHandleUrl(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, String.format("error on load[errorCode=%1$s, failingUrl=%2$s, desc=%3$s]", errorCode, failingUrl, description));

            L.e(TAG, "onReceivedError");
            if (errorListener != null) {
                errorListener.handErrorCode(errorCode);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            String message = getContext().getString(R.string.message_ssl_error);
            // Only these four primary errors get a specific message; any other code keeps the
            // generic one set just above.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = getContext().getString(R.string.error_ssl_not_trusted);
                    break;
                case SslError.SSL_EXPIRED:
                    message = getContext().getString(R.string.error_ssl_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getContext().getString(R.string.error_ssl_mismatch);
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = getContext().getString(R.string.error_ssl_not_valid);
                    break;
            }
            builder.setTitle(R.string.title_ssl_error);
            builder.setMessage(message);
            builder.setNegativeButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.cancel();
                }
            });
            builder.create().show();

            L.e(TAG, "onReceivedSslError");
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Stamped at each page start, including redirects that start a new page.
            startLoadTime = System.currentTimeMillis();
            L.e(TAG, "onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            L.e(TAG, "onPageFinished");
            L.e(TAG, "title==>" + view.getTitle() + "====url====>"+ view.getUrl()+ "====OriginalUrl====>"+ view.getOriginalUrl()+ "====ChildCount====>"+ view.getChildCount());
        }

        /**
         * Replaces any earlier listener; passing null turns error reporting off.
         */
        public void setErrorListener(ErrorListener listener) {
            this.errorListener = listener;
        }
    }

    /**
     * Forwards to the client created in setUp.
     */
    public void setErrorListener(ErrorListener listener) {
        if (uriWebViewClient != null) {
            uriWebViewClient.setErrorListener(listener);
        }
    }

    private class FrodoavaScriptInterface {
        @JavascriptInterface
        public boolean support(String url) {
            // An empty URL is reported as unsupported without asking the dispatcher.
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            return UriDispatcher.check((Activity)getContext(), url);
        }
    }
}
