/*
 * Holds the playback-side state that the watch protocol needs and translates between player values
 * and watch messages, sending everything through the WatchUtils singleton. It maps playlist ids to
 * watch channel codes, gathers song, progress and cover data from ServiceUtils, and resolves
 * channel switch requests against the cached channel list. Lyrics are loaded by an async task and
 * parsed into a LyricParser. A one-second Timer then pushes the current and next lines whenever
 * the sentence index changes. Pause and a valid song change stop the timer and play restarts it,
 * while the timer stops itself once the parser is cleared.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.Lyric;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.view.lyric.LyricParser;
import com.talderex.radio.view.lyric.PlayListItem;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class WatchUtilsHelper {
    private static final String TAG = "WatchUtilsHelper";
    /**
     * Filled by the constructor from WatchUtils.getInstance, so it is the same object every other
     * caller of that singleton uses.
     */
    private static WatchUtils watchUtils;

    private static WatchUtilsHelper watchUtilsHelper;

    /**
     * Background timer for lyric updates, null when none runs; a new one is created on each start
     * because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer timer;

    /**
     * Index of the lyric line last sent to the watch; -1 means none yet for the current parser, so
     * the first non-negative index found is sent.
     */
    private int index = -1;

    /**
     * Set by the task's success handler, cleared on song change and read from the timer thread;
     * null means no usable lyrics and makes the timer stop.
     */
    private LyricParser lyricParser = null;
    private LoadLyricTask loadLyricTask;

    public static WatchUtilsHelper getInstance(Context context){
        if (watchUtilsHelper == null){
            watchUtilsHelper = new WatchUtilsHelper(context);
        }
        return watchUtilsHelper;
    }

    private WatchUtilsHelper(Context context){
        watchUtils = WatchUtils.getInstance(context);
    }

    /**
     * Maps player playlist id to watch code: -10 stays -10, 0 becomes 1 and any other id becomes
     * 0. For example, id 0 is sent as operation_extra 1.
     */
    public void onChannelChanged(int type, String channelName) {
        switch (type){
            case -10:
                type = -10;
                break;
            case 0:
                type = 1;
                break;
            default:
                type = 0;
        }
        watchUtils.onChannelChanged(type, channelName);
    }

    public void onRedHeartChanged(boolean isRedHeart) {
        watchUtils.onRedHeartChanged(isRedHeart);
    }
    /**
     * The timer is cancelled before the pause message so no further line updates are scheduled
     * after it.
     */
    public void onPause() {
        cancelTimer();
        watchUtils.onPause();
    }

    /**
     * Restarts the timer after the play message; with no parser loaded, the first tick finds it
     * null and cancels the timer.
     */
    public void onPlay() {
        watchUtils.onPlay();
        startTimerToUpdateLyric();
    }

    public void getCurrentSong(){
        final int type = ServiceUtils.getPlayListId();
        String songId = ServiceUtils.getTrackId();
        String songTitle = ServiceUtils.getTrackName();
        String artist = ServiceUtils.getArtistName();
        String channelTitle = ServiceUtils.getPlayListTitle();
        int mType = 0;
        switch (type){
            case 0:
                mType = 1;
                break;
            case -10:
                mType = -10;
                break;
            default:
                mType = 0;

        }
        // A song with any missing field is not reported, and the current timer and parser are then
        // left untouched.
        if (songId == null || songId.isEmpty() ||
                songTitle == null || songTitle.isEmpty() ||
                artist == null || artist.isEmpty() ||
                channelTitle == null || channelTitle.isEmpty()){
            return ;
        }
        // The old lyrics no longer match, so timer and parser are cleared; the watch must ask for
        // lyrics again through getLyric.
        cancelTimer();
        resetLyricParser();
        watchUtils.onSongChanged(songId, songTitle, artist, mType, channelTitle, ServiceUtils.isLiked());
    }

    public void switchChannel(final int type) {
        if (type == 1 || type == -10){
            Channels channels = null;
            try {
                // Any read or parse failure is logged and treated like a missing cache, so nothing
                // switches.
                channels = getChannelCacheData();
            } catch (Exception e) {
                LogUtils.e(TAG,"get channel cache exception:"+e);
            }

            //return when my channel is null
            if (channels != null){
                Channels.Channel channel = null;
                // Only the first group is searched. Channels -10 and 0 get localized names while
                // scanning, which changes the cached objects in memory. The loop stops at the
                // requested one, so a later entry with the other id keeps its old name.
                for (Channels.Channel chl: channels.groups.get(0).chls) {
                    if (chl.id == -10){
                        chl.name = FMApp.getFMApp().getApplicationContext().getString(R.string.select_channel_title);
                        if (type == -10){
                            channel = chl;
                            break;
                        }
                    }else if (chl.id == 0){
                        chl.name = FMApp.getFMApp().getApplicationContext().getString(R.string.personal_channel_title);
                        if (type == 1){
                            channel = chl;
                            break;
                        }
                    }
                }
                if (channel != null){
                    FMApp.getFMApp().getPlaybackListManager().switchToChannel(false, channel, null);
                }else{
                    LogUtils.e(TAG,"switch channel fail by watch:channel not found");
                }
            }
        }
    }

    private Channels getChannelCacheData() throws IOException, ApiError {
        return FileUtils.getChannelsFromFile(FMApp.getFMApp().getApplicationContext());
    }


    public void notifyCurrentSongChanged(){
        getCurrentSong();
    }

    public void getPlayingProgress(){
        watchUtils.playingProgress(ServiceUtils.getPosition(), ServiceUtils.getDuration());
    }

    public void onSongCoverBitmapLoaded(Bitmap bmp) {
        watchUtils.onSongCoverLoaded(bmp);
    }

    public void getCover() {
        onSongCoverBitmapLoaded(ServiceUtils.getCover());
    }

    public void startLoadLyric(){
        // Any earlier load is cancelled and dropped before one starts for the current track.
        if (loadLyricTask != null){
            loadLyricTask.cancel(true);
            loadLyricTask = null;
        }
        String songId = ServiceUtils.getTrackId();
        String ssid = ServiceUtils.getSSid();
        // Both ids form the cache key and the API request. When either is missing the load is
        // skipped, and the watch then gets neither lyric_suc nor lyric_fail.
        if (songId == null || songId.isEmpty() || ssid == null || ssid.isEmpty()){
            LogUtils.e(TAG,"song Id is null");
            return;
        }
        loadLyricTask = new LoadLyricTask(songId, ssid);
        loadLyricTask.execute();
    }

    private class LoadLyricTask extends SafeAsyncTask<Lyric> {
        private String sid;
        private String ssid;
        public LoadLyricTask(String testId, String ssId) {
            sid = testId;
            ssid = ssId;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
        }

        @Override
        public Lyric call() throws Exception {
            // The cache key is the plain concatenation, e.g. song "12" with ssid "ab" gives
            // "12ab". An empty or missing cached text falls through to the API, whose text is
            // saved under that key before being returned.
            String key = sid+ssid;
            String result = FileUtils.getLyric(key);
            if (TextUtils.isEmpty(result)) {
                Lyric lyric = FMApp.getFMApp().getFmApi().getLyric(sid, ssid);
                FileUtils.saveLyric(key, lyric.lyric);
                return lyric;
            } else {
                Lyric lyric = new Lyric();
                lyric.lyric = new String(result);
                return lyric;
            }
        }

        @Override
        protected void onSuccess(Lyric lyric) throws Exception {
            // Null or empty text counts as failure. Otherwise the parser is built with the current
            // track's name and duration, and the load succeeds only if the parser yields at least
            // one line.
            if (lyric != null && lyric.lyric != null && !(lyric.lyric.isEmpty())){
                PlayListItem info = new PlayListItem(ServiceUtils.getTrackName(), ServiceUtils.getDuration(), false);
                lyricParser = new LyricParser(lyric.lyric, info);
                if (hasLyric()) {
                    //解析成功、开始定时拿进度刷新歌词
                    startTimerToUpdateLyric();
                    watchUtils.onLyricsDownloadedSuccess(lyric);
                }else{
                    watchUtils.onLyricsDownloadedFail();
                }
            }else{
                watchUtils.onLyricsDownloadedFail();
            }
        }


        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            watchUtils.onLyricsDownloadedFail();
        }

    }

    private boolean hasLyric() {
        return lyricParser != null && lyricParser.mList.size() > 0;
    }

    private void cancelTimer(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private void startTimerToUpdateLyric() {
        // Each start first sends lyric_suc with a null lyric. onSuccess therefore sends lyric_suc
        // twice, and onPlay sends it even when no lyrics are loaded.
        watchUtils.onLyricsDownloadedSuccess(null);
        //每1s拿一次进度
        cancelTimer();
        timer = new Timer();
        // Runs with no initial delay and a fixed 1000 ms delay on the Timer's own thread. Each
        // tick reads the parser field and cancels the timer from inside when it is null.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (lyricParser != null) {
                    updateCurrentLyricSentence(ServiceUtils.getPosition());
                }else{
                    cancelTimer();
                }
            }
        }, 0, 1000);
    }
    private void resetLyricParser() {
        lyricParser = null;
        index = -1;
    }

    private void updateCurrentLyricSentence(long progress) {
        // A local copy, so a reset of the field to null from another thread cannot turn the later
        // list accesses into null dereferences.
        LyricParser lyricParser = this.lyricParser;
        if (lyricParser != null) {
            int tempIndex = -1;
            tempIndex = lyricParser.getNowSentenceIndex(progress);
            // Only a change of sentence is sent, so a line that stays current causes no traffic
            // between ticks.
            if (tempIndex != index) {
                if (index < lyricParser.mList.size()) {
                    index = lyricParser.getNowSentenceIndex(progress);
                    if (index < 0){
                        index = 0;
                    }
                    if (index > lyricParser.mList.size() - 1){
                        index = lyricParser.mList.size() - 1;
                    }
                    String nowSentence = lyricParser.mList.get(index).getContent();
                    String nextSentence = null;
                    if (index < lyricParser.mList.size() - 1) {
                        if (index+1 > lyricParser.mList.size() - 1){
                            index = lyricParser.mList.size() - 2;
                        }
                        nextSentence = lyricParser.mList.get(index + 1).getContent();
                    }else{
                        nextSentence = "";
                    }
                    watchUtils.onLyricsSentenceChanged(nowSentence,nextSentence);
                }
            }
        }
    }
}
