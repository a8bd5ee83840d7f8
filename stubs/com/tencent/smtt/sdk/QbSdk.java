// Stand-in for the X5 browser-core SDK (an outside engine, not rebuilt):
// no X5 core is shipped or downloaded here, so both version numbers read 0 ("none"), which is what the
// SDK reports when it and its core are absent.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    private QbSdk() {
    }

    /** The version of the SDK part; 0: not present. */
    public static int getTbsSdkVersion() {
        return 0;
    }

    /** The version of the X5 core installed for this app; 0: no core. */
    public static int getTbsVersion(Context context) {
        return 0;
    }
}
