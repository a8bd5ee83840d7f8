/*
 * Predicate that LocalSongMatchTask uses to choose songs for matching. Null songs are dropped, and
 * any other song is kept when needMatch, given the task's force flag, returns true.
 */
package com.tencent.blackkey.backend.frameworks.match;

import com.tencent.component.song.SongInfo;

import kotlin.jvm.functions.Function1;

class NeedMatchFilter implements Function1<SongInfo, Boolean> {
    final LocalSongMatchTask task;

    NeedMatchFilter(LocalSongMatchTask localSongMatchTask) {
        this.task = localSongMatchTask;
    }

    @Override
    public Boolean invoke(SongInfo songInfo) {
        boolean shouldMatch = false;
        if (songInfo != null) {
            if (songInfo.needMatch(this.task.force)) {
                shouldMatch = true;
            }
        }
        return Boolean.valueOf(shouldMatch);
    }
}
