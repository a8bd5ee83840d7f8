// Stand-in for the crash reporting SDK's listener (com.tencent.feedback, not published): the app
// supplies the extra data of a crash report through it.
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    String getCrashExtraMessage(boolean nativeCrash, String crashType, String crashAddress, String crashStack, int nativeSiCode, long crashTime);

    boolean onCrashHandleEnd(boolean isCrash);

    void onCrashHandleStart(boolean isCrash);

    boolean onCrashSaving(boolean isCrash, String crashMessage, String crashStack, String crashExtra, int crashType,
                          long crashTime, String sessionId, String userId, String appVersion, String logPath);

    byte[] getCrashExtraData(boolean isCrash, String crashMessage, String crashStack, String crashExtra, int crashType, long crashTime);
}
