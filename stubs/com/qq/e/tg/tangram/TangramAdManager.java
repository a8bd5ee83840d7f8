/*
 * Stand-in for the GDT "tangram" ad SDK (proprietary, not served), in the way of the GDT mock in the tree: the
 * ad SDK is not here, so init reports an error and there is no action trigger to read the TAID/OAID from.
 */
package com.qq.e.tg.tangram;

import android.content.Context;
import android.util.Pair;

import com.qq.e.comm.util.GDTLogger;

public class TangramAdManager {
    /** The error code init reports: no ad SDK. */
    public static final int ERROR_NO_SDK = -1;

    private static final TangramAdManager INSTANCE = new TangramAdManager();

    /** What the SDK would hand out once initialised; the stand-in never has one. */
    public interface AdActionTrigger {
        Pair<String, String> getTaidAndOaid();
    }

    public static TangramAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, TangramManagerListener listener) {
        GDTLogger.i("tangram init (mock)");
        if (listener != null) {
            listener.onError(ERROR_NO_SDK);
        }
    }

    public AdActionTrigger getAdActionTrigger() {
        return null;
    }
}
