/*
 * Stand-in for the downloader SDK's request callback (com.tencent.qqmusic.download). Each call
 * gets a Bundle holding the request id under "index". onSuccess and onFailure hand on to onFinish
 * and onError unless overridden; a cancelled request fails with state -5.
 */
package com.tencent.qqmusic.download;

import android.os.Bundle;

public abstract class DownloadCallback {
    public static final int STATE_CANCELLED = -5;

    /** Returns whether the progress was taken; the download goes on either way. */
    public boolean onProgress(Bundle bundle, long downloaded, long total) {
        return true;
    }

    public void onSuccess(int state, int httpCode, int subCode, Bundle bundle) {
        onFinish(state, httpCode, subCode, bundle);
    }

    public void onFailure(int state, int httpCode, int subCode, Bundle bundle) {
        onError(state, httpCode, subCode, bundle);
    }

    public void onFinish(int state, int httpCode, int subCode, Bundle bundle) {
    }

    public void onError(int state, int httpCode, int subCode, Bundle bundle) {
    }
}
