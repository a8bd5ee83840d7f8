package com.talderex.radio;

import android.app.Activity;
import android.content.Context;

import android.widget.Toast;

/**
 * Error messages of the older player screens. API and network errors are shown the way the
 * program shows them ({@link com.talderex.radio.utils.ErrorHandler}); the offline download and
 * WoFM service errors have their own messages.
 */
public class ErrorHandler {

    /** Session errors of the API: the user must log in again. */
    private static final int[] TOKEN_ERRORS = {102, 103, 106, 123, 124};

    public static void handleException(Activity activity, Throwable exception) {
        com.talderex.radio.utils.ErrorHandler.handleException(activity, exception);
    }

    public static boolean isTokenError(int code) {
        for (int tokenError : TOKEN_ERRORS) {
            if (tokenError == code) {
                return true;
            }
        }
        return false;
    }

    /** Message of an offline download error code (offline/DownloadErrorConsts). */
    public static int getDownloadError(int errorCode) {
        switch (errorCode) {
            case -4:
                return R.string.error_download_unauthorized;
            case -7:
                return R.string.error_download_no_sdcard;
            case -8:
                return R.string.error_download_bad_network;
            case -10:
                return R.string.error_download_no_free_space;
            default:
                return R.string.error_download;
        }
    }

    /** Shows the failure of a WoFM service call, with the code the service answered. */
    public static void handleWoFMAPIException(Context context, int code) {
        Toast.makeText(context, context.getString(R.string.error_wofm_api, code), Toast.LENGTH_SHORT).show();
    }
}
