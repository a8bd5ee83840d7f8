/*
 * Handles a failed song lookup after a successful fingerprint: it logs the error and reports a
 * null song to the caller's callback. Unlike a failed fingerprint, it neither sets the failed flag
 * nor saves the song.
 */
package com.tencent.blackkey.backend.frameworks.match;

import com.tencent.blackkey.component.logger.L;

import io.reactivex.functions.Consumer;

class SongInfoErrorConsumer implements Consumer<Throwable> {
    final FingerMatchResultCallback resultCallback;

    SongInfoErrorConsumer(FingerMatchResultCallback fingerMatchResultCallback) {
        this.resultCallback = fingerMatchResultCallback;
    }

    @Override
    public void accept(Throwable error) throws Exception {
        L.e("MatchManager", error, "[fingerMatch] failed to query songInfo");
        this.resultCallback.manager.fingerMatchCallback(null, this.resultCallback.callback);
    }
}
