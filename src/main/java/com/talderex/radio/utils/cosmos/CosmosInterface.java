/*
 * Receives messages from the Cosmos page through a JavaScript bridge and forwards each non-empty
 * one, with the stored context, to CosmosEventDispatcher.resolveMessage. NAME is a public field
 * holding "Android".
 */
package com.talderex.radio.utils.cosmos;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.talderex.radio.utils.L;

public class CosmosInterface {
    private String TAG = this.getClass().getName();
    public String NAME = "Android";
    private Context context;

    public CosmosInterface (Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void postMessage (final String message) {
        L.e(TAG, "postMessage()->message:" + message);

        if (!TextUtils.isEmpty(message)) {
            CosmosEventDispatcher.getInstance().resolveMessage(context, message);
        }
    }

}
