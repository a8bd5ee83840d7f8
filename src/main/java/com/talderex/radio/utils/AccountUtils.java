/*
 * Validates login input and announces login state changes. checkNameAndPassword applies
 * isValidateEmail only to names containing "@". broadLogin and broadLogout send the same broadcast
 * action with a boolean extra, and each also posts an account-change event on FMBus, so both
 * system receivers and bus listeners learn of the change.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtils {

    private static final String EMAIL_REGEX = "^[_\\.0-9a-zA-Z+-]+@([0-9a-zA-Z]+[0-9a-zA-Z-]*\\.)+[a-zA-Z]{2,4}$";

    public static boolean isValidateEmail(String name) {
        Pattern pattern = Pattern.compile(EMAIL_REGEX);
        Matcher matcher = pattern.matcher(name);
        return matcher.find();
    }

    /**
     * Validate username (email) and password, shows a toast for the
     * first error found
     *
     * @return true if there is no error
     */
    public static boolean checkNameAndPassword(FragmentActivity activity,
                                               String name, String password) {
        @StringRes int errorResId = 0;

        if (TextUtils.isEmpty(name)) {
            errorResId = R.string.error_email;
        } else if (name.contains("@") && !isValidateEmail(name)) {
            errorResId = R.string.error_email_format;
        } else if (TextUtils.isEmpty(password)) {
            errorResId = R.string.error_password;
        }

        if (errorResId > 0) {
            Toaster.showShort(activity, errorResId);
        }

        return errorResId == 0;
    }

    public static void broadLogin(Context context) {
        Intent i = new Intent("com.talderex.radio.login.state.change");
        i.putExtra("extra_is_login", true);
        context.sendBroadcast(i);
        postMessage(true);
    }

    public static void broadLogout(Context context) {
        Intent i = new Intent("com.talderex.radio.login.state.change");
        i.putExtra("extra_is_login", false);
        context.sendBroadcast(i);
        postMessage(false);
    }

    private static void postMessage(boolean isLogin) {
        Bundle args = new Bundle();
        args.putBoolean("ACCOUNT_IS_LOGIN", isLogin);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_ACCOUNT_CHANGE, args));
    }
}
