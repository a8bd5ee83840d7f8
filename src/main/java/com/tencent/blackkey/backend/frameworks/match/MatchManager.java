/*
 * Matches local songs against remote song data in two stages. matchSongs filters the list off the
 * calling thread and passes it to id3Match, which splits it into batches for the configured
 * SongMatcher, applies returned entities, saves them and emits them on source. batchFingerMatch
 * then fingerprints the songs still unmatched, one every five seconds on a Timer, and single-song
 * results come back through FingerMatchResultCallback to fingerMatchCallback. cancelMatch only
 * sets isCancelMatch; the next non-null caller callback reports the flag and clears it.
 */
package com.tencent.blackkey.backend.frameworks.match;

import androidx.annotation.NonNull;

import com.tencent.blackkey.apn.ApnManager;
import com.tencent.blackkey.backend.frameworks.match.fingerprint.FingerPrintMatcher;
import com.tencent.blackkey.common.frameworks.moduler.Export;
import com.tencent.blackkey.common.frameworks.moduler.IManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.component.logger.L;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.remote.gson.SongEntity;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@Export(config = MatchConfig.class)
public class MatchManager implements IManager {
    /**
     * Maximum songs per SongMatcher request.
     */
    private static final int NUM = 30;
    private static final String TAG = "MatchManager";
    MatchConfig config;
    private FingerPrintMatcher fingerPrint;
    private volatile boolean isCancelMatch;
    /**
     * The BehaviorSubject replays its latest list to new subscribers. An empty list is emitted
     * when a fingerprint pass ends or has nothing to do.
     */
    private final BehaviorSubject<List<SongInfo>> _source = BehaviorSubject.create();
    public final Subject<List<SongInfo>> source = _source;
    /**
     * Timer driving the current fingerprint pass. Each batchFingerMatch call cancels it and then
     * replaces it.
     */
    private Timer mTimer = null;

    public interface FinishCallback {
        void onFinished();
    }

    public interface FingerMatchCallback {
        void onResult(SongInfo songInfo, boolean isCanceled);
    }

    public interface MatchListCallback {
        void onResult(List<SongInfo> currentList, boolean isCanceled);
    }

    @Override
    public void onCreate(@NotNull RuntimeContext context) {
        // config must be set before fingerPrint is built, since the matcher and every match path
        // read it.
        this.config = context.getConfig(MatchConfig.class, null);
        this.fingerPrint = new FingerPrintMatcher(this.config);
    }

    @Override
    public void onDestroy(@NotNull RuntimeContext context) {
    }

    @Override
    public void onLifeCycle(@NotNull LifecycleEvent event) {
    }

    public void matchSongs(List<SongInfo> songList, boolean force, boolean finger) {
        matchSongs(songList, force, finger, null);
    }

    public void matchSongs(List<SongInfo> songList, boolean force, boolean finger, MatchListCallback callback) {
        // Returns at once; filtering and matching run on an RxJava IO thread, so results reach the
        // caller only through callback.
        Completable.fromAction(new LocalSongMatchTask(this, songList, force, finger, callback)).subscribeOn(Schedulers.io()).subscribe();
    }

    private void id3Match(List<SongInfo> matchList, @NonNull FinishCallback callback) {
        id3Match(matchList, callback, null);
    }

    final void id3Match(List<SongInfo> matchList, @NonNull FinishCallback callback, MatchListCallback matchListCallback) {
        // Null input, empty input or no network ends the match at once. The finish callback runs
        // first, then the list callback gets an empty list.
        if (matchList == null || matchList.size() == 0 || !ApnManager.isNetworkAvailable()) {
            L.i(TAG, "[list match] some thing terrible happen");
            callback.onFinished();
            id3MatchCallback(CollectionsKt.emptyList(), matchListCallback);
            return;
        }
        final AtomicInteger numCount = new AtomicInteger(0);
        // requestTotal is ceil(size / 30). For 65 songs it is 3, matching the loop's batches of
        // 30, 30 and 5.
        final int requestTotal = (int) Math.ceil(matchList.size() / 30.0f);
        int size = matchList.size();
        // Batch answers may arrive on different threads, so the shared result list is
        // copy-on-write and the answer count is atomic.
        final List<SongInfo> updateSongList = new CopyOnWriteArrayList<>();
        String listInfo = "[list match] size:" + matchList.size() + " requestNum:" + requestTotal;
        // one request per batch of at most 30 songs; the callbacks finish once every batch has answered
        for (int startPos = 0; startPos < size; startPos += (startPos + NUM < size ? NUM : size - startPos)) {
            // The step adds 30 while a full batch remains and otherwise adds the remainder. With
            // 65 songs, startPos goes 0, 30, 60 and the last view covers 60 to 65. Each batch is a
            // view of matchList, so the caller must not structurally change that list until every
            // batch has answered.
            final List<SongInfo> subList = matchList.subList(startPos, startPos + (startPos + NUM < size ? NUM : size - startPos));
            String splitInfo = "[match] split:" + subList.size();
            this.config.getSongMatcher().match(subList, new SongMatcher.Callback() {
                @Override
                public void onResult(int result, Map<Long, SongEntity> songEntityMap) {
                    int successNum = 0;
                    // Entities are applied only when result equals 2 and the map is non-null.
                    // Entities are looked up by each song's id, and songs without an entry stay
                    // unchanged.
                    if (songEntityMap != null && result == 2) {
                        for (SongInfo songInfo : subList) {
                            if (songInfo != null) {
                                SongEntity songEntity = songEntityMap.get(Long.valueOf(songInfo.id()));
                                if (songEntity != null) {
                                    songInfo.setEntity(songEntity);
                                    updateSongList.add(songInfo);
                                    successNum++;
                                }
                            }
                        }
                    }
                    // Only the answer that brings the count to requestTotal completes the match,
                    // whichever batch it belongs to. If any batch never answers, neither callback
                    // runs. The logged successNum counts that last batch alone, while
                    // updateSongList holds the matches from all batches.
                    if (requestTotal == numCount.incrementAndGet()) {
                        L.i(MatchManager.TAG, "[onResult] total:" + requestTotal + " callback:" + numCount.get() + " updateSize:" + updateSongList.size());
                        // Songs are saved and emitted on source only when at least one matched.
                        // The list callback and then the finish callback run either way, in that
                        // order.
                        if (updateSongList.size() > 0) {
                            L.i(MatchManager.TAG, "[onResult] success size:" + successNum);
                            List<SongInfo> songList = new ArrayList<>(updateSongList);
                            MatchManager.this.config.updateSongs(songList);
                            MatchManager.this.source.onNext(songList);
                        }
                        MatchManager.this.id3MatchCallback(updateSongList, matchListCallback);
                        callback.onFinished();
                    }
                }
            });
        }
    }

    public void cancelMatch() {
        this.isCancelMatch = true;
    }

    public synchronized void batchFingerMatch(List<SongInfo> songList) {
        // Only non-null songs that still need a match (without force) are queued. The copy belongs
        // to this pass, so the caller's list is not consumed.
        final List<SongInfo> list = new ArrayList<>();
        for (SongInfo songInfo : songList) {
            if (songInfo != null && songInfo.needMatch(false)) {
                list.add(songInfo);
            }
        }
        L.i(TAG, "[batchFingerMatch start] songlist size:" + list.size());
        // Cancelling the previous timer stops an earlier pass before a new one starts, and
        // synchronized keeps two calls from racing on mTimer.
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        if (list.size() > 0) {
            this.mTimer = new Timer();
            // fingerprint one song every 5 seconds until the list is drained
            this.mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The first tick runs immediately. The tick after the queue empties cancels
                    // the timer and emits an empty list on source.
                    if (list.isEmpty()) {
                        L.i(MatchManager.TAG, "[batchFingerMatch start] finish");
                        MatchManager.this.mTimer.cancel();
                        MatchManager.this.source.onNext(Collections.emptyList());
                        return;
                    }
                    // Each tick removes one song and checks needMatch again, since the song's
                    // state may have changed after it was queued.
                    SongInfo songInfo = list.remove(0);
                    if (songInfo.needMatch(false)) {
                        MatchManager.this.fingerMatch(songInfo);
                    }
                }
            }, 0L, 5000L);
        } else {
            // With nothing to fingerprint, source still gets the same empty-list signal that a
            // finished pass sends.
            this.source.onNext(Collections.emptyList());
        }
    }

    private void fingerMatch(@NonNull final SongInfo songInfo) {
        fingerMatch(songInfo, null);
    }

    public void fingerMatch(@NonNull SongInfo songInfo, FingerMatchCallback callback) {
        L.i(TAG, "[fingerMatch] localId:" + songInfo.localId() + " " + songInfo.getName() + " isWifi:" + ApnManager.isWifiNetWork());
        // Success or failure reaches callback only through FingerMatchResultCallback. With a null
        // callback, as in batchFingerMatch, results are saved but not reported.
        this.fingerPrint.match(songInfo, new FingerMatchResultCallback(this, songInfo, callback));
    }

    /**
     * Reports and then clears the cancel flag, but only when a callback exists. With a null
     * callback the flag stays set for the next caller.
     */
    final void fingerMatchCallback(SongInfo updateSongInfo, FingerMatchCallback callback) {
        if (callback != null) {
            callback.onResult(updateSongInfo, this.isCancelMatch);
            this.isCancelMatch = false;
        }
    }

    private void id3MatchCallback(List<SongInfo> updateSongList, MatchListCallback callback) {
        if (callback != null) {
            // Hands over a copy, so the receiver cannot alter the shared result list. Flag
            // handling matches fingerMatchCallback.
            callback.onResult(new ArrayList(updateSongList), this.isCancelMatch);
            this.isCancelMatch = false;
        }
    }
}
