/*
 * Shows a dialog for switching the API host at run time. The positive button turns the typed
 * prefix into a pre-release host, stores it with an enabled flag in shared preferences and applies
 * it to FmApi. The negative button restores the default host and clears the flag. The dialog and
 * context are static, and the button handlers write preferences with the context saved by
 * showDialog.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talderex.radio.FMApp;

public class ApiUrlDialogUtils {
    private static AlertDialog dialog;
    private static Context mContext;

    public static void showDialog(Context context) {
        getDialog(context).show();
        mContext = context;

    }

    private static AlertDialog getDialog(Context context) {
        // A dialog is reused only while it is showing; otherwise a new one is built, with the last
        // stored host as its hint.
        if (dialog == null || !dialog.isShowing()) {
            EditText editText = new EditText(context);
            dialog = new AlertDialog.Builder(context).setView(editText).setView(editText).setTitle("请输入测试URL").setPositiveButton("确定", (dialogInterface, i) -> {
                String url = editText.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    Toaster.show("请输入测试URL！！");
                    return;
                }
                updateApiBaseUrl(url);
                dismissDialog();
            }).setNegativeButton("取消", (dialogInterface, i) -> {
                clearTestBaseUrl();
                dismissDialog();
            }).create();
            editText.setHint(SharedPreferenceUtils.getString(context, "key_debug_apihost", ""));
        }
        return dialog;
    }

    private static void clearTestBaseUrl() {
        FMApp.getFMApp().getFmApi().setHost("api.radio.example");
        SharedPreferenceUtils.putBoolean(mContext, "key_debug_apihost_is_open", false);
        SharedPreferenceUtils.putString(mContext, "key_debug_apihost", "api.radio.example");
    }

    private static void updateApiBaseUrl(String suffix) {
        // For example, input "abc" gives "abc.dae-pre.radio.example/api".
        String url = suffix + ".dae-pre.radio.example/api";
        SharedPreferenceUtils.putBoolean(mContext, "key_debug_apihost_is_open", true);
        SharedPreferenceUtils.putString(mContext, "key_debug_apihost", url);
        FMApp.getFMApp().getFmApi().setHost(url);
    }

    public static void dismissDialog() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
        dialog = null;
    }
}
