/*
 * Handles the outcome of fingerprinting one song. A null result, or a song id of zero or below,
 * marks the song as fingerprint-failed, saves it and reports null to the caller. Otherwise the
 * returned id and type are used to query the full song entity. The lookup's success and error go
 * to SongInfoSuccessConsumer and SongInfoErrorConsumer, which both read this object's manager,
 * song and callback.
 */
package com.tencent.blackkey.backend.frameworks.match;

import com.tencent.blackkey.backend.frameworks.match.fingerprint.FingerPrintCallback;
import com.tencent.blackkey.component.logger.L;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongMatchState;

import java.util.Collections;

class FingerMatchResultCallback implements FingerPrintCallback {
    final MatchManager.FingerMatchCallback callback;
    final MatchManager manager;
    final SongInfo songInfo;

    FingerMatchResultCallback(MatchManager matchManager, SongInfo songInfo, MatchManager.FingerMatchCallback fingerMatchCallback) {
        this.manager = matchManager;
        this.songInfo = songInfo;
        this.callback = fingerMatchCallback;
    }

    @Override
    public void onFingerprintResult(FingerPrintCallback.FingerPrintResult fingerPrintResult) {
        if (fingerPrintResult == null || fingerPrintResult.songId <= 0) {
            L.i("MatchManager", "[fingerMatch] localId:" + this.songInfo.localId() + " name:" + this.songInfo.getName() + " finger fail");
            // The failed flag is set on the SongInfo and persisted through updateSongs before the
            // caller is told, with a null song, that nothing matched.
            SongMatchState.setFingerMatchFailed(this.songInfo, true);
            this.manager.config.updateSongs(Collections.singletonList(this.songInfo));
            this.manager.fingerMatchCallback(null, this.callback);
            return;
        }
        L.i("MatchManager", "[fingerMatch] localId:" + this.songInfo.localId() + " name:" + this.songInfo.getName() + " qqsongid:" + fingerPrintResult.songId);
        this.manager.config.querySongInfo(fingerPrintResult.songId, fingerPrintResult.songType).subscribe(new SongInfoSuccessConsumer(this), new SongInfoErrorConsumer(this));
    }
}
