package com.talderex.radio.ui.setting;

import android.content.Intent;
import android.net.Uri;

/**
 * The account web pages: registration, password reset, redeem codes, FAQ and the like (extras
 * "webview_url", "webview_title"). A page that ends by calling the app's own scheme
 * (doubanradio://) finishes with RESULT_OK and hands back its "auth" parameter, which
 * LoginActivity turns into a login.
 */
public class WebRegisterActivity extends WebViewActivity {

    public static final String APP_SCHEME = "doubanradio";

    @Override
    protected boolean handleUrl(Uri uri) {
        if (APP_SCHEME.equals(uri.getScheme())) {
            Intent data = new Intent();
            data.putExtra("auth", uri.getQueryParameter("auth"));
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.handleUrl(uri);
    }
}
