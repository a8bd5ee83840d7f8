package com.lordaren.component.safemode.patch;

/**
 * Holds the one PatchResultListener the app registers; SafeModeTinkerResultService reads it per result.
 */
public final class PatchResultListenerHolder {
    private static volatile PatchResultListener sListener;

    private PatchResultListenerHolder() {
    }

    public static void setListener(PatchResultListener listener) {
        sListener = listener;
    }

    public static PatchResultListener getListener() {
        return sListener;
    }
}
