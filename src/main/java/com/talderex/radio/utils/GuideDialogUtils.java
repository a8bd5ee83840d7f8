/*
 * Shows one of two guide dialogs and logs a "push_pop" statistics event whose "type" property
 * names which dialog was shown; the dialog is shown before the event is recorded.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.os.Bundle;

import com.talderex.radio.newview.view.GuideDialog;
import com.google.gson.JsonObject;

/**
 * @className: GuideDialogUtils
 * @classDescription: 打开登录引导框和解锁私人兆赫弹窗
 */

public class GuideDialogUtils {
    public static void showLoginDialog(Context context, int statsfrom, boolean isBack, Bundle bundle) {
        // The int 1 together with the caller's source code, back flag and bundle selects the login
        // variant of the dialog; the channel variant below passes 2 with no extra arguments.
        GuideDialog guideDialog = new GuideDialog(context,
                1, statsfrom, isBack, bundle);
        guideDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "登录");
        StaticsUtils.recordEvent(context, "push_pop", jsonObject);
    }

    public static void showChannelDialog (Context context) {
        GuideDialog guideDialog = new GuideDialog(context,
                2);
        guideDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "解锁私人兆赫");
        StaticsUtils.recordEvent(context, "push_pop", jsonObject);
    }
}
