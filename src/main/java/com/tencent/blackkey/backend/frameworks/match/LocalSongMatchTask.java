/*
 * Background action started by MatchManager.matchSongs on the IO scheduler. It keeps only the
 * songs NeedMatchFilter accepts under the task's force flag and runs the batched ID3 match on
 * them. It also passes a BatchFinishCallback, so fingerprint matching follows when finger is set,
 * and the list callback receives the ID3 results.
 */
package com.tencent.blackkey.backend.frameworks.match;

import com.tencent.blackkey.component.logger.L;
import com.tencent.component.song.SongInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Action;

import kotlin.collections.CollectionsKt;

class LocalSongMatchTask implements Action {
    final MatchManager manager;
    final boolean finger;
    final boolean force;
    final MatchManager.MatchListCallback callback;
    final List songList;

    LocalSongMatchTask(MatchManager matchManager, List list, boolean force, boolean finger, MatchManager.MatchListCallback matchListCallback) {
        this.manager = matchManager;
        this.songList = list;
        this.force = force;
        this.finger = finger;
        this.callback = matchListCallback;
    }

    @Override
    public void run() {
        L.i("MatchManager", "[matchAllLocalSong start] size=%d, force=%b, finger=%b", Integer.valueOf(this.songList.size()), Boolean.valueOf(this.force), Boolean.valueOf(this.finger));
        List<SongInfo> filter = CollectionsKt.filter(this.songList, new NeedMatchFilter(this));
        // When nothing needs matching, the list callback gets an empty list at once.
        if (!filter.isEmpty()) {
            L.i("MatchManager", "[matchAllLocalSong start] need size:" + filter.size());
            // The filtered list, not the original, goes to both the ID3 match and the finish
            // callback, so fingerprinting is only attempted on songs that passed the filter.
            this.manager.id3Match(filter, new BatchFinishCallback(this, filter), this.callback);
            return;
        }
        L.i("MatchManager", "[matchAllLocalSong start] empty song");
        if (this.callback != null) {
            this.callback.onResult(new ArrayList<>(), false);
        }
    }
}
