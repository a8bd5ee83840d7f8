// Stand-in for the crash reporting SDK's ANR monitor (com.tencent.feedback, not published): the JVM
// host has no ANR traces to watch, so starting it only logs.
package com.tencent.feedback.anr;

import android.content.Context;
import android.util.Log;

public final class ANRReport {
    private ANRReport() {
    }

    public static void startANRMonitor(Context context) {
        Log.i("ANRReport", "ANR monitor: no ANR traces on this host");
    }
}
