package com.tencent.blackkey.backend.frameworks.match.fingerprint;

/**
 * Answer of a recognition by fingerprint: null when it failed.
 */
public interface FingerPrintCallback {
    class FingerPrintResult {
        /** The catalogue song recognised; 0 or less when none was. */
        public final long songId;
        public final int songType;

        public FingerPrintResult(long songId, int songType) {
            this.songId = songId;
            this.songType = songType;
        }
    }

    void onFingerprintResult(FingerPrintResult fingerPrintResult);
}
