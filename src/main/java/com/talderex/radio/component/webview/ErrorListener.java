package com.talderex.radio.component.webview;

/**
 * Told the error code (WebViewClient.ERROR_*) when a page of a MyWebView fails to load.
 */
public interface ErrorListener {
    void handErrorCode(int code);
}
