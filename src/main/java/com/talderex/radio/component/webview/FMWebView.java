package com.talderex.radio.component.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's plain WebView: JavaScript and DOM storage on. initLoadingView adds a thin progress bar
 * along its top that a DefaultWebViewClient shows while a page loads. loadUrlWithToken sends the
 * account's access token in the Authorization header.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FMWebView extends WebView {

    private ProgressBar loadingView;

    public FMWebView(Context context) {
        super(context);
        setUp();
    }

    public FMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public FMWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        removeJavascriptInterface("searchBoxJavaBridge_");
    }

    public void setZoomSettings(boolean enabled) {
        WebSettings settings = getSettings();
        settings.setSupportZoom(enabled);
        settings.setBuiltInZoomControls(enabled);
        settings.setDisplayZoomControls(false);
    }

    public void initLoadingView(Activity activity) {
        if (loadingView != null) {
            return;
        }
        loadingView = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        loadingView.setIndeterminate(true);
        loadingView.setVisibility(GONE);
        int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
        addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /** Shows or hides the loading bar, when initLoadingView has made one. */
    void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void loadUrlWithToken(String url, String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        loadUrl(url, headers);
    }
}
