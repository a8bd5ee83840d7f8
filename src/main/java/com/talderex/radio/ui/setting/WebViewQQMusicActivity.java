/*
 * Shows a web page in an FMWebView, taking the URL and title from intent extras. A link starting
 * with QQ_SCHEMA is handed to an external app with ACTION_VIEW instead of loading in the view. A
 * URL containing ".apk" also fires ACTION_VIEW and then falls through to the default client's
 * decision. The back arrow, the Back key and the home item all go through back(), which posts
 * BUS_KEY_QQ_BUY_FINISH on FMBus before finishing.
 */
package com.talderex.radio.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.component.webview.DefaultWebViewClient;
import com.talderex.radio.component.webview.FMWebView;
import com.talderex.radio.ui.BaseActivity;
import com.talderex.radio.utils.FMBus;

public class WebViewQQMusicActivity extends BaseActivity {

    private String TAG = getClass().getName();
    private RelativeLayout rlBack;
    private TextView tvTitle;
    public static final String WEBVIEW_URL = "webview_url";
    public static final String WEBVIEW_TITLE = "webview_title";
    public static final String QQ_SCHEMA = "qqmusic://qq.com/";
    private String mUrl;
    private FMWebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        iniComponent();

    }

    private void iniComponent() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back_arrow);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlBack.setOnClickListener(v -> {
            back();
        });
        webView = (FMWebView) findViewById(R.id.container_webview);

        mUrl = this.getIntent().getStringExtra(WEBVIEW_URL);
        String title = this.getIntent().getStringExtra(WEBVIEW_TITLE);
        // Uses the app name when no title extra is given.
        tvTitle.setText(title == null ? getString(R.string.app_name) : title);

        webView.initLoadingView(this);
        webView.setWebViewClient(new DefaultWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.startsWith(QQ_SCHEMA)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app on the device handles this link.
                    }
                    // Returning true stops the WebView from loading the scheme URL itself, whether
                    // or not an app opened it.
                    return true;
                }
                if (url.contains(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Hands the link to whatever app handles ACTION_VIEW, then still returns the
                    // default client's result.
                    startActivity(intent);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // Checked after the client is set up; this path finishes without posting the bus event
        // that back() sends.
        if (mUrl == null || mUrl.isEmpty()) {
            finish();
            return;
        }
        webView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        }
        // The base result is returned even after home has been handled.
        return super.onOptionsItemSelected(item);
    }

    private void back() {
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_KEY_QQ_BUY_FINISH));
        finish();
    }
}
