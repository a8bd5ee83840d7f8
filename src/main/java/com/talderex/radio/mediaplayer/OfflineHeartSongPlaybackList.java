/*
 * Keeps a shuffled list of offline songs and adjusts each song's weight from user actions: like
 * adds 500, unlike takes 500 away, a skip takes 100, a completed play adds 200, and a ban zeroes
 * the weight and removes the song. Next positions come from Shuffler, which picks a random index
 * other than the current one when more than one song exists. Weight changes, except those from a
 * completed play, are pushed to OfflineHeartService with a flag saying whether the song was
 * deleted. Navigation locks on the list object; the rating methods do not.
 */
package com.talderex.radio.mediaplayer;

import android.content.Intent;

import com.talderex.radio.FMApp;
import com.talderex.radio.model.OfflineHeartSong;

import java.util.Random;

public class OfflineHeartSongPlaybackList extends AbstractPlaybackList<OfflineHeartSong>{

    public static final int NEW_SONG_WEIGHT = 1000;
    private static final int LIKE_SONG_WIEGHT = 500;
    private static final int SKIP_SONG_DELTA = 100;
    private static final int COMPLETE_SONG_DELTA = 200;

    private final Shuffler rand = new Shuffler();

    /**
     * Returns -1 when there is no list or current is out of range, even if songs exist; with yield
     * set, the current song is charged a skip before the next random index is drawn.
     */
    public int gotoNext(int current, boolean yield, boolean isHand) {
        synchronized (this) {
            if (mPlayList == null) {
                return -1;
            }

            if (current >= 0 && current < mPlayListLen) {
                OfflineHeartSong song = getSongInfo(current);

                if (song != null && yield) {
                    doSkip(song, current);
                }

                return mPlayListLen > 0 ? rand.nextInt(current, mPlayListLen) : -1;
            }

            return -1;
        }
    }

    public int getNextPosition(int current, boolean yield, boolean isHand) {

        synchronized (this) {
            if (mPlayList == null) {
                return -1;
            }
            return mPlayListLen > 0 ? rand.nextInt(current, mPlayListLen) : -1;
        }
    }

    public void addToPlayList(OfflineHeartSong[] songs, int position, long updateTime) {
        super.addToPlayList(songs, position, updateTime);
    }

    @Override
    public void like(int position) {
        if (position >= 0 && position < mPlayListLen) {
            OfflineHeartSong song = getSongInfo(position);
            // Example: a song at 1000 goes to 1500 here, and unLike takes it back to 1000.
            song.weight += LIKE_SONG_WIEGHT;
            song.like = 1;
            sendToService(song, false);
        }
    }

    @Override
    public void unLike(int position) {
        if (position >= 0 && position < mPlayListLen) {
            OfflineHeartSong song = getSongInfo(position);
            song.weight -= LIKE_SONG_WIEGHT;
            song.like = 0;
            sendToService(song, false);
        }
    }

    @Override
    public void ban(int position) {
        if (position >= 0 && position < mPlayListLen) {
            OfflineHeartSong song = getSongInfo(position);
            song.weight = 0;
            song.like = 0;
            // The song reference was taken before removal, so the service still receives the
            // banned song, with the delete flag set.
            deleteSong(position);
            sendToService(song, true);
        }
    }

    @Override
    public void complete(int position) {
        if (position >= 0 && position < mPlayListLen) {
            OfflineHeartSong song = getSongInfo(position);
            song.weight += COMPLETE_SONG_DELTA;
        }
    }

    @Override
    protected void ensurePlayListCapacity(int size) {
        if (mPlayList == null || size > mPlayList.length) {
            // Grows to twice the requested size, e.g. a request for 5 slots gives an array of 10,
            // so repeated appends don't reallocate each time.
            OfflineHeartSong[] newlist = new OfflineHeartSong[size * 2];
            int len = mPlayList != null ? mPlayList.length : mPlayListLen;
            for (int i = 0; i < len; i++) {
                newlist[i] = mPlayList[i];
            }
            mPlayList = newlist;
        }
    }

    private void doSkip(OfflineHeartSong song, int current) {
        song.weight -= SKIP_SONG_DELTA;
        sendToService(song,false);
    }

    private void deleteSong(int position) {
        // Shifts later songs down one slot: with 4 songs, deleting index 1 moves indexes 2 and 3
        // to 1 and 2, nulls slot 3 and leaves length 3.
        for (int i = position; i < mPlayListLen-1 ; i++) {
            mPlayList[i] = mPlayList[i+1];
        }
        mPlayList[mPlayListLen-1] = null;
        mPlayListLen --;
    }

    private void sendToService(OfflineHeartSong song, boolean isDelete) {
        Intent service = new Intent(FMApp.getFMApp(), OfflineHeartService.class);
        service.putExtra("com.talderex.radio.extra_key", song);
        service.putExtra("com.talderex.radio.extra_key_1", isDelete);
        FMApp.getFMApp().startService(service);
    }

    // Picks a random index, avoiding the current one when there is more than one song
    private static class Shuffler  {
        private final Random mRandom = new Random();
        public int nextInt(int current, int size) {
            int result;
            do {
                result = mRandom.nextInt(size);
            } while (result == current && size > 1);
            return result;
        }
    }
}
