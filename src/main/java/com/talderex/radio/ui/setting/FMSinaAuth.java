/*
 * Runs a web-view login and returns the resulting callback URL and session cookie to the caller.
 * onCreate loads the login URL passed in the intent. When a page finishes loading, its URL is
 * checked against the callback prefix; on a match the cookie for that host is read, and both are
 * sent back with RESULT_OK. The back key moves through web history first, and closing the window
 * or pressing up cancels with RESULT_CANCELED.
 */
package com.talderex.radio.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.R;
import com.talderex.radio.component.webview.DefaultWebViewClient;
import com.talderex.radio.component.webview.FMWebView;
import com.talderex.radio.ui.BaseActivity;
import com.talderex.radio.utils.Toaster;

import java.lang.reflect.Method;

import priberix.log.NLog;

public class FMSinaAuth extends BaseActivity {

    private static final String TAG = "FMSinaAuth";
    private static final String COOKIE_DOMAIN = ".fm-radio.example";

    private String mLoginUrl;

    @BindView(R.id.container_webview)
    FMWebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_auth_webview);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView.setZoomSettings(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                setResult(RESULT_CANCELED);
                finish();
                super.onCloseWindow(window);
            }
        });
        webView.initLoadingView(this);
        webView.setWebViewClient(new MyWebViewClient());

        mLoginUrl = getIntent().getStringExtra("com.talderex.radio.extra_key");

        // With no login URL there is nothing to show, so the caller gets RESULT_CANCELED right
        // away.
        if (mLoginUrl == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // The login URL must already have a query string, because this appends with '&'.
            mLoginUrl += "&apikey=" + "YOUR_API_KEY";
            NLog.v(TAG, "onResume() url " + mLoginUrl);
            webView.loadUrl(mLoginUrl);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // getMethod throws if freeMemory is absent; any exception jumps to the catch, which
            // skips the cookie removal and destroy calls after it.
            Method method = WebView.class.getMethod("freeMemory");
            method.invoke(webView);
            // Clears every cookie in the app's web views, not only the cookies for this login.
            CookieManager.getInstance().removeAllCookie();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates inside the web view while it has history; only at the first page does it
        // fall through to the normal back handling.
        if (((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends DefaultWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Callback URLs load in the web view so onPageFinished can pick them up.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toaster.showShort(FMSinaAuth.this, description);
            // Any load error shows its description; errors on other pages reload the login URL from the start.
            if (!mLoginUrl.equals(failingUrl))
                view.loadUrl(mLoginUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (checkUrl(url))
                loginWithSina(url);
        }

    }

    private boolean checkUrl(String url) {
        // Prefix match, so a callback URL with its own query parameters still counts.
        return url.startsWith("https://api.fm-radio.example/v2/fm/partner/sina/callback");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns a result only when the host contains COOKIE_DOMAIN and a cookie exists for it. With
     * no cookie it shows a failure toast and stays on the page, and a non-matching host does
     * nothing. Parse or other errors are printed and swallowed.
     */
    private void loginWithSina(String url) {
        try {
            Uri uri = Uri.parse(url);
            String domain = uri.getHost();
            uri.getQueryParameter("oauth_token");
            uri.getQueryParameter("oauth_verifier");

            if (domain.contains(COOKIE_DOMAIN)) {
                String cookie = CookieManager.getInstance().getCookie(domain);
                if (cookie != null) {
                    Intent data = new Intent();
                    data.putExtra("com.talderex.radio.extra_key", url);
                    data.putExtra("com.talderex.radio.extra_key_1", cookie);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toaster.showShort(this, R.string.sina_weibo_auth_failed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
