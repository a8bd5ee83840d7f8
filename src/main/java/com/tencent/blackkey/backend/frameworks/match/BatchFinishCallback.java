/*
 * Runs when the ID3 match of a filtered list finishes. Only when the owning task asked for
 * fingerprinting does it hand that same list to batchFingerMatch, which requeues just the songs
 * still needing a match.
 */
package com.tencent.blackkey.backend.frameworks.match;

import java.util.List;

class BatchFinishCallback implements MatchManager.FinishCallback {
    final LocalSongMatchTask task;
    final List value;

    BatchFinishCallback(LocalSongMatchTask localSongMatchTask, List list) {
        this.task = localSongMatchTask;
        this.value = list;
    }

    @Override
    public void onFinished() {
        if (this.task.finger) {
            this.task.manager.batchFingerMatch(this.value);
        }
    }
}
