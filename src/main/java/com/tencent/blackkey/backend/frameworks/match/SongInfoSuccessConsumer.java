/*
 * Completes a fingerprint match once the song lookup returns an entity. The entity is applied to
 * the song being matched, the song is saved through the config, and the updated song is passed to
 * the caller's callback. Because saving happens before reporting, the callback only hears of a
 * song already handed to updateSongs.
 */
package com.tencent.blackkey.backend.frameworks.match;

import com.tencent.blackkey.component.logger.L;
import com.tencent.component.song.remote.gson.SongEntity;

import io.reactivex.functions.Consumer;

import java.util.Collections;

class SongInfoSuccessConsumer implements Consumer<SongEntity> {
    final FingerMatchResultCallback resultCallback;

    SongInfoSuccessConsumer(FingerMatchResultCallback fingerMatchResultCallback) {
        this.resultCallback = fingerMatchResultCallback;
    }

    @Override
    public void accept(SongEntity songEntity) throws Exception {
        L.i("MatchManager", "[fingerMatch] query:" + songEntity.getId() + " name:" + songEntity.getName());
        this.resultCallback.songInfo.setEntity(songEntity);
        this.resultCallback.manager.config.updateSongs(Collections.singletonList(this.resultCallback.songInfo));
        this.resultCallback.manager.fingerMatchCallback(this.resultCallback.songInfo, this.resultCallback.callback);
    }
}
