/*
 * Handle to a native future: construction allocates it through XRouter.nativeFuture, and set
 * passes a string result to XRouter.futureSetValue. Both are native calls, so XRouter.init must
 * have loaded the library before an XFuture is created.
 */
package com.tencent.xrouter.future;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.tencent.xrouter.XRouter;
import com.tencent.xrouter.log.Log;

@Keep
public final class XFuture implements Settable<String> {

    private static final String TAG = "XFuture";
    /**
     * Opaque native address, fixed at construction; it is only passed back to native calls and
     * printed by toString.
     */
    private final long mNativePtr;

    public XFuture() {
        mNativePtr = XRouter.nativeFuture();
    }

    @Override
    protected void finalize() throws Throwable {
        // Besides the superclass call, finalization only logs.
        super.finalize();
        Log.i(TAG, "XFuture finalize");
    }

    @Override
    public void set(String value) {
        XRouter.futureSetValue(mNativePtr, value);
    }

    @NonNull
    @Override
    public String toString() {
        return "{ mNativePtr=" + mNativePtr + " }";
    }
}
