package com.tencent.blackkey.backend.frameworks.match;

import com.tencent.component.song.SongInfo;
import com.tencent.component.song.remote.gson.SongEntity;

import java.util.List;
import java.util.Map;

/**
 * Matches local songs to the catalogue by their tags (name, singer, album, duration).
 */
public interface SongMatcher {
    int RESULT_FAILED = 1;
    int RESULT_SUCCESS = 2;

    interface Callback {
        /** With RESULT_SUCCESS, the catalogue songs found, keyed by the local song's id. */
        void onResult(int result, Map<Long, SongEntity> songEntityMap);
    }

    void match(List<SongInfo> songs, Callback callback);
}
