/*
 * Maps exceptions to string resource ids for user-facing messages. For some API error codes it
 * also logs out, shows a dialog, or starts a logout task. getErrorMessage() picks the ApiError
 * path or the general path. handleException() first lets AuthTokenErrorHandler claim the error,
 * then stores the activity, gets the message id and toasts it. The dialogs and the code-130 logout
 * read that stored activity, so calling getErrorMessage() alone uses whatever activity an earlier
 * handleException() left. The single static alertDialogFragment keeps the locked and blocked
 * dialogs from showing together.
 */
package com.talderex.radio.utils;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.error.AuthTokenErrorHandler;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.ui.setting.LogoutUtils;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * a helper class to handle all kinds of exceptions
 * 
 */
public class ErrorHandler {
    private static String TAG    = "ErrorHandler";
    /**
     * API error code for a locked account; it shows the locked dialog.
     */
    private static final int    USER_IS_LOCKED = 128;
    /**
     * The dialog created most recently by either dialog method; it is checked so that a second
     * dialog is not stacked over one still showing.
     */
    private static AlertDialogFragment alertDialogFragment;
    /**
     * Set only by handleException. The dialogs and the code-130 logout use the last activity
     * passed there, held weakly so a finished activity is not kept alive.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * Rethrows the exception so the catch clauses can dispatch on its type. Order matters: each
     * network exception is an IOException subtype and must come before the IOException clause, so
     * a SocketTimeoutException yields error_timeout, not error_no_net.
     */
    private static int handleGeneralException(Throwable exception) {
        try {
            throw exception;
        } catch (IndexOutOfBoundsException e) {
            return R.string.no_more;
        } catch (UnknownHostException e) {
            // UnknownHostException records an analytics event and then falls through to the final
            // return, error_host, which handleException does not toast.
            StaticsUtils.recordEvent(FMApp.getFMApp().getApplicationContext(), "QA_Error_Android-UnknownHost");
        } catch (HttpHostConnectException e) {
            return R.string.error_host;
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            return R.string.error_timeout;
        } catch (SSLException e) {
            return R.string.error_https;
        } catch (IOException e) {
            return R.string.error_no_net;
        } catch (InterruptedException e) {
            return R.string.error_refreshing;
        } catch (JsonParseException e) {
            return R.string.error_parse_gson;
        } catch (Throwable e) {
            return R.string.error_unknown;
        }
        return R.string.error_host;
    }

    /**
     * 处理通用的error
     * @param apiError
     * @return errorHint
     */
    private static int handleGeneralApiError(ApiError apiError) {
        // Runs for every ApiError before any mapping, so code 130 for a logged-in user triggers
        // logout even though the code then maps to error_unknown.
        isUnregister(apiError);
        try {
            // The catch always matches, so every path returns from inside it.
            throw apiError;
        } catch (ApiError e) {
            // Status 500 is checked before the code, so a 500 response with code 120 still yields
            // error_500.
            if (e.status == 500)
                return R.string.error_500;
            switch (e.code) {
                case 120:
                    return R.string.error_username_password;
                case 121:
                case 122:
                    // The dialog only appears if the activity stored by handleException is a
                    // FragmentActivity; the message id is returned either way.
                    showUserIsBlockedDialog();
                    return R.string.error_user;
                case 123:
                case 124:
                case 102:
                case 103:
                case 106:
                    // These five codes start a LogoutTask and ask the user to sign in again.
                    new LogoutTask().execute();
                    return R.string.error_relogin;
                case USER_IS_LOCKED:
                    showUserIsLockedDialog();
                    return R.string.error_user_is_locked;
                case ErrorCode.SHARE_FAILED:
                    return R.string.error_shared_to_douban;
                case ErrorCode.SHARE_EMAIL_ALREADY_BOUND:
                    return R.string.error_email_alerady_bound;
                case ErrorCode.SHARE_INVALID_EMAIL:
                case ErrorCode.SHARE_NOT_SUPPORTED_EMAIL_SUFFIX:
                    return R.string.error_bind_invalid_email;
                case ErrorCode.SHARE_WRONG_PASSWORD:
                    return R.string.error_bind_wrong_password;
                case ErrorCode.SHARE_EMAIL_USED:
                    return R.string.error_bind_email_used;
                case ErrorCode.SHARE_BIND_EMAIL_FAILED:
                    return R.string.error_bind_email;
                case ErrorCode.HAS_BAD_WORD:
                    return R.string.error_has_bad_word;
                case ErrorCode.ERR_SCREEN_NAME_TOO_LONG:
                    return R.string.err_screen_name_too_long;
                case ErrorCode.ERR_UPDATE_PROFILE_FREQUENTLY:
                    return R.string.err_update_profile_frequently;
                case ErrorCode.PROGRAMME_NOT_FOUND://同2016
                case ErrorCode.INVALID_BIT_RATE:
                    return R.string.error_get_programme;
                case ErrorCode.SONG_NOT_FOUND:
                    return R.string.error_song_not_found;
                case 1000:
                    return R.string.error_no_right;
                default:
                    // The log line holds the numeric resource id and the error, and the method
                    // then returns error_unknown.
                    LogUtils.e("unknown exception:", R.string.error_unknown+":"+ e);
                    break;
            }
            return R.string.error_unknown;
        }
    }

    /**
     * Public entry that only maps to a message id and shows no toast; the ApiError path may still
     * log out or show a dialog.
     */
    public static int getErrorMessage(Throwable exception) {
        if (exception instanceof ApiError) {
            return handleGeneralApiError((ApiError) exception);
        } else {
            return handleGeneralException(exception);
        }
    }

    public static void handleException(Activity c, Throwable exception) {
        // An error that AuthTokenErrorHandler claims gets no toast, and the stored activity is
        // left unchanged.
        if (AuthTokenErrorHandler.INSTANCE.couldHandle(exception)) {
            return;
        }
        // A null activity means no toast, and no activity is stored for the dialogs.
        if (c != null) {
            activity = new WeakReference<>(c);
            int errorMsgId = getErrorMessage(exception);

            // Switches on resource ids. error_refreshing comes from InterruptedException, and
            // error_host from HttpHostConnectException, UnknownHostException and the final
            // fallback.
            switch (errorMsgId) {
                case R.string.error_refreshing:// no need to handle refreshing error
                case R.string.error_host:
                    break;
                default:
                    Toaster.showShort(c, errorMsgId);
                    break;
            }
        }
    }

    private static void showUserIsLockedDialog() {
        // Copied into a local so the listener keeps the activity current when the dialog was
        // built, even if a later handleException replaces the static field.
        final WeakReference<Activity> activityRef = ErrorHandler.activity;
        Activity activity = activityRef.get();
        if (!(activity instanceof FragmentActivity)) {
            LogUtils.e(TAG, "showUserIsLockedDialog()->activity is NOT a FragmentActivity,can not show dialog");
            return;
        }

        // The dialog field is shared with showUserIsBlockedDialog, so an open blocked dialog also
        // suppresses this one.
        if (alertDialogFragment != null && alertDialogFragment.getDialog() != null && alertDialogFragment.getDialog().isShowing()) {
            LogUtils.e(TAG, "showUserIsLockedDialog()->dialog already showing");
            return;
        }
        alertDialogFragment = new AlertDialogFragment.Builder((FragmentActivity) activity)
                .setMessage(activity.getString(R.string.error_user_is_locked_tip))
                .setShowTitle(false)
                .setHasCancelOk(true)
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int reqCode, int resultCode, Bundle data) {
                        // -1: positive button
                        Activity a = activityRef.get();
                        if (resultCode == -1 && a != null) {
                            UIUtils.startWebLoginActivity(a);
                        }
                    }
                })
                .create();
        alertDialogFragment.show((FragmentActivity) activity);
    }

    private static void showUserIsBlockedDialog() {
        final WeakReference<Activity> activityRef = ErrorHandler.activity;
        Activity activity = activityRef.get();
        if (!(activity instanceof FragmentActivity)) {
            LogUtils.e(TAG, "showUserIsBlockedDialog()->activity is NOT a FragmentActivity,can not show dialog");
            return;
        }

        if (alertDialogFragment != null && alertDialogFragment.getDialog() != null && alertDialogFragment.getDialog().isShowing()) {
            LogUtils.e(TAG, "showUserIsLockedDialog()->dialog already showing");
            return;
        }
        alertDialogFragment = new AlertDialogFragment.Builder((FragmentActivity) activity)
                .setMessage(activity.getString(R.string.error_user_is_blocked_tip))
                .setShowTitle(false)
                .setHasCancelOk(true)
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int reqCode, int resultCode, Bundle data) {
                        // -1: positive button
                        Activity a = activityRef.get();
                        if (resultCode == -1 && a != null) {
                            // Opens feedback prefilled with the stored login name, or "" when none
                            // is saved.
                            UIUtils.startFeedbackActivity(a,
                                    SharedPreferenceUtils.getString(a, "user_login_name", ""));
                        }
                    }
                })
                .create();
        alertDialogFragment.show((FragmentActivity) activity);
    }

    private static void isUnregister(Exception exception) {
        if((exception instanceof ApiError)) {
            int code = ((ApiError) exception).code;
            if(code == 130 && FMApp.getFMApp().getAccountManager().isLogin()) {
                // Uses the activity last stored by handleException; the reference is null if none
                // was stored or the activity has been collected.
                new LogoutUtils(activity.get()).doLogout();
            }
        }
    }

    /**
     * Server error codes named for the switch in handleGeneralApiError.
     */
    public static final class ErrorCode {
        public static final int INVALID_BIT_RATE = 2016;
        public static final int PROGRAMME_NOT_FOUND = 2015;
        public static final int SONG_NOT_FOUND = 2017;
        public static final int HAS_BAD_WORD = 1004;
        public static final int SHARE_FAILED = 2002;
        public static final int SHARE_EMAIL_ALREADY_BOUND = 2003;
        public static final int SHARE_WRONG_PASSWORD = 2004;
        public static final int SHARE_INVALID_EMAIL = 2005;
        public static final int SHARE_NOT_SUPPORTED_EMAIL_SUFFIX = 2006;
        public static final int SHARE_EMAIL_USED = 2007;
        public static final int SHARE_BIND_EMAIL_FAILED = 2008;
        public static final int ERR_SCREEN_NAME_TOO_LONG = 9030;
        public static final int ERR_UPDATE_PROFILE_FREQUENTLY = 9033;
    }
}
