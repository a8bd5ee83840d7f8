/*
 * Callbacks a watch-side listener receives about playback: play and pause, cover bitmap, like
 * state, song and channel changes, lyric lines, lyric download results, and progress positions.
 */
package com.talderex.radio.utils;

import android.graphics.Bitmap;

import com.talderex.radio.apimodel.Lyric;

public interface WatchInterface {

    void onPlay();
    void onPause();
    void onSongCoverLoaded(Bitmap bitmap);
    void onRedHeartChanged(boolean likelySperator);
    void onSongChanged(String title,String artist, String album,int aid,String coverUrl, boolean likeSperator);
    void onChannelChanged(int channelId, String name);
    void onLyricsSentenceChanged(String lyric,String currentTime);
    void onLyricsDownloadedFail();
    void onLyricsDownloadedSuccess(Lyric lyric);

    void playingProgress(long currentPosition,long duration);
}
