/*
 * Starts playback of songs and restores the saved play list through one shared instance, handing
 * queue state to PlayListManager, playback commands to ServiceUtils and list switching to the
 * application's playback list manager. Callers supply a PlayActivityListener, or an Activity that
 * implements one, and it is passed on to switchPlayList and restorePlayList. The only state kept
 * here is isRestored, which lets restorePlayList take effect at most once per process.
 * ServiceUtils.isChannel decides whether a song added at the back is played at once or only
 * queued.
 */
package com.talderex.radio.newview.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Songs.Song;
import com.talderex.radio.manager.PlaySourceManager;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;

public class SongListPlayManager {
    private static SongListPlayManager  songListPlayManager;

    /**
     * Set once a restore has been accepted; the instance lives for the whole process, so later
     * restore calls return without doing anything.
     */
    private boolean isRestored;

    private SongListPlayManager() {

    }

    /**
     * Lazily creates the single instance, taking the class lock only while the field is still
     * null.
     */
    public static SongListPlayManager getInstance() {
        if (songListPlayManager == null) {
            synchronized (SongListPlayManager.class) {
                if (songListPlayManager == null) {
                    songListPlayManager = new SongListPlayManager();
                }
            }
        }
        return songListPlayManager;
    }

    /**
     * Plays a song that the current play list already holds, and returns early for a null song or
     * an empty sid. When the song equals the current one, playback is only resumed if it is
     * stopped, so a song that is already playing never restarts.
     */
    public void playSongFromTempList(Song song) {
        if (song == null) {
            return;
        }

        if (TextUtils.isEmpty(song.sid)) {
            return;
        }
        Song currentPlaySong = PlayListManager.getInstance().getCurrentPlaySong();
        if (currentPlaySong != null && currentPlaySong.equals(song)) {
            if (ServiceUtils.isPlaying()) {
                return;
            } else {
                ServiceUtils.play();
                return;
            }
        }

        // The value that isPlayListContains returns for the sid becomes the play position;
        // stopping before play makes the service start over at that position instead of resuming
        // the old track.
        ServiceUtils.setPlayPosition(PlayListManager.getInstance().isPlayListContains(song.sid));
        ServiceUtils.stop();
        ServiceUtils.play();
    }

    public void playSongList() {

    }

    /**
     * Songs whose status is not normal are dropped without notice. Unlike playSongFromTempList,
     * sameness is decided by sid alone, and a matching song returns here even when playback is
     * paused.
     */
    public void playSingleSong(Song song, PlayActivityListener playActivityListener, int programmeType) {
        if (!SongUtils.checkSong(song)) {
            return;
        }

        // 当播放的歌已经在播放中时
        Song currentPlaySong = PlayListManager.getInstance().getCurrentPlaySong();
        if (currentPlaySong != null && currentPlaySong.sid.equals(song.sid)) {
            return;
        }

        PlayListManager.getInstance().addSongToListAndPlay(song);
        PlayListManager.getInstance().setCurrentPlaySong(song);
        FMApp.getFMApp().getPlaybackListManager().switchPlayList(playActivityListener, "switchToOnLineProgramme", programmeType);
    }

    /**
     * A null listener or a refused shouldRestore check leaves the play list untouched.
     */
    public void restorePlayList(PlayActivityListener playActivityListener) {
        if(playActivityListener == null){
            return;
        }

        if (!shouldRestore()) {
            return;
        }
        FMApp.getFMApp().getPlaybackListManager().restorePlayList(playActivityListener);
        isRestored = true;
    }

    public void addSongFront(Song song) {

    }

    /**
     * In channel mode the song is queued, made current and played through an immediate list
     * switch. Otherwise it is only appended to the list and also registered with PlaySourceManager
     * as a one-element list under programmeType.
     */
    public void addSongBack(Song song, Context context, int programmeType) {
        if (ServiceUtils.isChannel()){
            PlayListManager.getInstance().addSongToListAndPlay(song);
            updateRandomList();
            PlayListManager.getInstance().setCurrentPlaySong(song);
            // The switch needs a PlayActivityListener, so the context must be an Activity that
            // implements it; any other context, including an application context, shows the
            // failure toast after the list has already been changed.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity instanceof PlayActivityListener) {
                    PlayActivityListener fmPlayActivity = (PlayActivityListener) activity;
                    FMApp.getFMApp().getPlaybackListManager().switchPlayList(fmPlayActivity, "switchToOnLineProgramme", programmeType);
                } else {
                    Toaster.show("播放失败请重试");
                }
            } else {
                Toaster.show("播放失败请重试");
            }
        } else {
            PlayListManager.getInstance().addSongToList(song);
            updateRandomList();

            ArrayList<Song> aidList = new ArrayList<>();
            aidList.add(song);
            PlaySourceManager.Companion.getInstance().put(aidList, programmeType);
        }
    }

    // Any non-random play order (0 or 2) drops the shuffled list
    private void updateRandomList() {
        int order = SongListPreUtils.getPlayOrder();
        if (order == 0
            || order == 2) {
            PlayListManager.getInstance().clearRandomList();
        }
    }

    /**
     * Accepts a restore only once, only when auto play is off, and only when a current song and a
     * non-empty song list both exist. isRestored is set here, before the restore runs, so any
     * later call in the same process is refused.
     */
    private boolean shouldRestore() {
        if (isRestored) {
            return false;
        }
        if (isAutoPlay()) {
            return false;
        }
        if (PlayListManager.getInstance().getCurrentPlaySong() == null) {
            return false;
        }
        if (PlayListManager.getInstance().getSongList() == null) {
            return false;
        }
        if (PlayListManager.getInstance().getSongList().size() == 0) {
            return false;
        }
        isRestored = true;
        return true;
    }

    private boolean isAutoPlay() {
        // Reads the auto-play flag from the application's shared preferences; a missing key counts
        // as off.
        return SharedPreferenceUtils.getBoolean(FMApp.getFMApp(), "preference_key_auto_play", false);
    }
}
