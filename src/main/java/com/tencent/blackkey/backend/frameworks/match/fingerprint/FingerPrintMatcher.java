package com.tencent.blackkey.backend.frameworks.match.fingerprint;

import com.tencent.blackkey.backend.frameworks.match.MatchConfig;
import com.tencent.blackkey.component.logger.L;
import com.tencent.component.song.SongInfo;

import java.io.File;

import io.reactivex.schedulers.Schedulers;

/**
 * Recognises a local song by its file through the configured recognition; a song whose file is
 * gone, or whose recognition fails, is answered with null.
 */
public class FingerPrintMatcher {
    private static final String TAG = "FingerPrintMatcher";
    private final MatchConfig config;

    public FingerPrintMatcher(MatchConfig config) {
        this.config = config;
    }

    public void match(SongInfo songInfo, FingerPrintCallback callback) {
        if (!new File(songInfo.filePath()).isFile()) {
            callback.onFingerprintResult(null);
            return;
        }
        config.recognize(songInfo)
                .subscribeOn(Schedulers.io())
                .subscribe(callback::onFingerprintResult, e -> {
                    L.w(TAG, "[match] failed for " + songInfo.filePath(), e);
                    callback.onFingerprintResult(null);
                });
    }
}
