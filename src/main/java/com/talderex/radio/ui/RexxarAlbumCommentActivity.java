package com.talderex.radio.ui;

import android.content.Context;
import android.content.Intent;

import com.talderex.radio.R;
import com.talderex.radio.ui.setting.WebViewActivity;

/**
 * The comments of an album: the album's comment page shown as a web page.
 */
public class RexxarAlbumCommentActivity extends WebViewActivity {

    public static void startActivity(Context context, String albumUrl) {
        Intent intent = new Intent(context, RexxarAlbumCommentActivity.class);
        intent.putExtra(WEBVIEW_URL, albumUrl);
        intent.putExtra(WEBVIEW_TITLE, context.getString(R.string.album_comment));
        context.startActivity(intent);
    }
}
