package com.tencent.qqmusiccommon.cgi.request;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

/**
 * Parameters of one CGI module call, sent as the module's "param" object.
 */
public abstract class BaseRequest {

    @NonNull
    public abstract JsonObject getParams();
}
