// Stand-in for the partner music app SDK's CommonCmd (com.tencent.qqmusic.third.api.contract), which no
// reachable registry serves. A partner sign-in service, not rebuilt: there is no partner music app to verify the
// caller, start or sign in with, so verification fails (-1) and the app cannot be started (-1).
package com.tencent.qqmusic.third.api.contract;

import android.content.Context;

public class CommonCmd {
    private static String platform;

    public static void init(String platform) {
        CommonCmd.platform = platform;
    }

    /** -1: the caller is not verified, as no partner music app answers. */
    public static int verifyCallerIdentity(Context context, String appId, String packageName, String encryptString,
                                           String callbackUrl) {
        return -1;
    }

    /** -1: the partner music app's process cannot be started (0 would mean started). */
    public static int startQQMusicProcess(Context context, String packageName) {
        return -1;
    }

    /** No partner music app to sign in with: nothing is opened. */
    public static void loginQQMusic(Context context, String callbackUrl) {
    }
}
