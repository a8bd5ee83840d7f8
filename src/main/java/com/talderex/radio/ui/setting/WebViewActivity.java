/*
 * Shows one web page in an FMWebView: onCreate reads the address, title and redirect flag from the
 * extras, installs a client that first offers each navigation to handleUrl, then loads the
 * address. Subclasses override handleUrl to catch their own links before the default non-http
 * handling. Back navigation walks the page history first, and leaving through back() opens the
 * player when the redirect flag was set.
 */
package com.talderex.radio.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.component.webview.DefaultWebViewClient;
import com.talderex.radio.component.webview.FMWebView;
import com.talderex.radio.ui.BaseActivity;
import com.talderex.radio.utils.UIUtils;

/**
 * A web page (extras "webview_url", "webview_title"). With "webview_redirect_to_main_activity" the
 * player opens when the page is left, as for pages opened from the splash.
 */
public class WebViewActivity extends BaseActivity {

    public static final String WEBVIEW_URL = "webview_url";
    public static final String WEBVIEW_TITLE = "webview_title";
    public static final String WEBVIEW_REDIRECT_TO_MAIN_ACTIVITY = "webview_redirect_to_main_activity";

    private FMWebView webView;
    private boolean redirectToMainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back_arrow);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        rlBack.setOnClickListener(v -> back());
        webView = (FMWebView) findViewById(R.id.container_webview);

        Intent intent = getIntent();
        String url = intent.getStringExtra(WEBVIEW_URL);
        String title = intent.getStringExtra(WEBVIEW_TITLE);
        redirectToMainActivity = intent.getBooleanExtra(WEBVIEW_REDIRECT_TO_MAIN_ACTIVITY, false);
        // Without a title extra the app name is shown.
        tvTitle.setText(title == null ? getString(R.string.app_name) : title);

        webView.initLoadingView(this);
        webView.setWebViewClient(new DefaultWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // handleUrl runs first; only when it returns false does the default client decide.
                return handleUrl(request.getUrl()) || super.shouldOverrideUrlLoading(view, request);
            }
        });
        // A missing or empty address closes the screen before anything is loaded.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Links that are not web pages (the app's own scheme, other apps) leave the web view.
     */
    protected boolean handleUrl(Uri uri) {
        String scheme = uri.getScheme();
        // Both http and https start with "http" and stay in the web view, as does a link with no
        // scheme; a scheme such as "mailto" or "market" goes to an external activity.
        if (scheme != null && !scheme.startsWith("http")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
            }
            // The link counts as handled even when no app could open it, so the web view never
            // tries to load it itself.
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The system back key pops web history first; the back arrow calls back() directly and
        // skips that history.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            back();
        }
    }

    protected void back() {
        if (redirectToMainActivity) {
            UIUtils.startPlayActivity(this, null);
        }
        finish();
    }
}
