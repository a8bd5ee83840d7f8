package com.tencent.qqmusic.mediaplayer.upstream;

import androidx.annotation.Nullable;

/**
 * The source of a media item may not be played (rights, trial quota, sign-in); the action says
 * what blocked it, for the handler that shows it to the user.
 */
public class SourceBlockedException extends Exception {
    private final int errorCode;
    @Nullable
    private final Object action;

    public SourceBlockedException(int errorCode, String message, @Nullable Object action) {
        super(message);
        this.errorCode = errorCode;
        this.action = action;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public Object getAction() {
        return action;
    }
}
