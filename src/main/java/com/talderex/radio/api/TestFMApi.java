package com.talderex.radio.api;

import android.content.Context;

import com.talderex.api.Api;

/**
 * The {@link Api} the app builds when the debug API host of the settings is on. It is the same
 * client under its own name; the app points it at the debug host.
 */
public class TestFMApi extends Api {

    public TestFMApi(Context context, String key, String secret, String redirectUrl) {
        super(context, key, secret, redirectUrl);
    }
}
