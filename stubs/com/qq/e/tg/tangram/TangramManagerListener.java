/* Stand-in for the GDT "tangram" ad SDK (proprietary, not served): result of TangramAdManager.init. */
package com.qq.e.tg.tangram;

public interface TangramManagerListener {
    void onSuccess();

    void onError(int errorCode);
}
