package com.tencent.qqmusiccommon.cgi.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qqmusiccommon.cgi.response.callback.ResponseHandler;
import com.tencent.qqmusicplayerprocess.network.MusicRequest;
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender;

/**
 * Entry to the CGI layer: builds module requests (module + method + JSON parameters) and plain
 * URL requests, and sends them.
 */
public final class MusicRequestFactory {
    private MusicRequestFactory() {
    }

    public static ModuleRequestArgs createArgs() {
        return ModuleRequestArgs.create();
    }

    public static ModuleRequestArgs create(@NonNull String module, @NonNull String method) {
        return create(module, method, null);
    }

    public static ModuleRequestArgs create(@NonNull String module, @NonNull String method, @Nullable BaseRequest request) {
        return ModuleRequestArgs.create().addModule(CgiRequest.create(module, method, request));
    }

    public static MusicRequest create(@NonNull String url) {
        return new MusicRequest(url);
    }

    /**
     * Returns the id that {@link MusicRequestSender#cancel(int)} takes.
     */
    public static int send(@NonNull MusicRequest request, @NonNull ResponseHandler handler) {
        return MusicRequestSender.send(request, handler);
    }
}
