package com.tencent.blackkey.backend.frameworks.match;

import com.tencent.blackkey.backend.frameworks.match.fingerprint.FingerPrintCallback;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.remote.gson.SongEntity;

import java.util.List;

import io.reactivex.Single;

/**
 * What MatchManager needs from the app: the matcher of songs by their tags, the recognition of a
 * song by its file, the catalogue lookup of a matched song, and where matched songs are saved.
 */
public interface MatchConfig {
    SongMatcher getSongMatcher();

    Single<FingerPrintCallback.FingerPrintResult> recognize(SongInfo song);

    Single<SongEntity> querySongInfo(long songId, int songType);

    void updateSongs(List<SongInfo> songs);
}
