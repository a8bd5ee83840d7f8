/*
 * Keeps two in-memory song lists, an ordered one and a shuffled copy, saves both through
 * SongListPreUtils, and pushes whichever one matches the current play order to the app's playback
 * list manager and, when it is running, the playback service. New songs go right after the current
 * song, or are appended when nothing is playing, and a song already in a list is moved there
 * rather than duplicated. Most changes follow the same order: reload from preferences, edit the
 * lists, save, update the playback list, then post a bus event. start restores the lists and the
 * current song from preferences, and destroy saves both lists and then nulls the ordered list.
 */
package com.talderex.radio.newview.utils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Songs.Song;
import com.talderex.radio.manager.PlaySourceManager;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.IsAvailableSongUtils;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayListManager implements IPlayList<Song> {

    /**
     * Ordered list the user built; its indices are what the playback side gets in sequential
     * order.
     */
    private List<Song> songList;
    /**
     * Shuffled copy of songList; while it is empty, single inserts into it are skipped.
     */
    private List<Song> randomList;
    /**
     * Changed only by savePlayingSong, updatePlayingSong and clearCurrentSong; insert positions
     * are worked out relative to it.
     */
    private Song playingSong;
    private static PlayListManager playListManager;

    /**
     * Both this and DEFAULT_POSITION are -1, so callers cannot tell "no current song" from "song
     * not in list".
     */
    private final int NO_CONTAINS = -1;
    private final int DEFAULT_POSITION = -1;

    /**
     * Double-checked locking, so concurrent first calls share one instance.
     */
    public static PlayListManager getInstance() {
        if (playListManager == null) {
            synchronized (PlayListManager.class) {
                if (playListManager == null) {
                    playListManager = new PlayListManager();
                }
            }
        }

        return playListManager;
    }

    private PlayListManager() {
        songList = new ArrayList<>();
        randomList = new ArrayList<>();
    }

    @Override
    public void addSongToList(Song song) {
        // Re-adding the playing song does nothing, so it is neither moved nor pushed again.
        if (getCurrentPlaySong() != null && getCurrentPlaySong().equals(song)) {
            return;
        }

        if (!SongUtils.checkSong(song)) {
            return;
        }

        if (QQMusicUtil.isQQMusic(song) && !QQMusicUtil.isSuperGreenVip()) {
            return;
        }

        // The in-memory list is reloaded from preferences before the insert, so the edit applies
        // to the saved copy.
        initPlaySongList();
        addSongToPlayList(song);
        addSongToRandomList(song);
        // A fresh playback list is built only outside channel mode and only when none exists;
        // otherwise the existing one just receives the new songs.
        if (!ServiceUtils.isChannel() && !hasPlayBackList()) {
            doNewPlayList();
        }
        updatePlayBackList();
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SONG_LIST_CHANGE));
    }

    public void addSongToListAndPlay(Song song) {
        if (!SongUtils.checkSong(song)) {
            return;
        }

        if (QQMusicUtil.isQQMusic(song) && !QQMusicUtil.isSuperGreenVip()) {
            return;
        }

        initPlaySongList();
        addSongToPlayList(song);
        addSongToRandomList(song);
        // Unlike addSongToList, this also replaces the playback list in channel mode, or when the
        // current list's type is 0 or 9.
        if (ServiceUtils.isChannel() || !hasPlayBackList() || isChannelPlayBackList()) {
            doNewPlayList();
        }
        updatePlayBackList();
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SONG_LIST_CHANGE));
    }

    private boolean isChannelPlayBackList() {
        if (hasPlayBackList()) {
            int type = FMApp.getFMApp().getPlaybackListManager().getPlayList().type;
            if (type == 0
                    || type == 9) {
                return true;
            }
        }
        return false;
    }

    private boolean hasPlayBackList() {
        // True only when the playback list exists and has a non-empty songs array.
        return FMApp.getFMApp().getPlaybackListManager().getPlayList() != null
                && FMApp.getFMApp().getPlaybackListManager().getPlayList().songs != null
                && FMApp.getFMApp().getPlaybackListManager().getPlayList().songs.length > 0;
    }

    public void updatePlayBackList() {
        if (SongListPreUtils.isRandomOrder()) {
            // The app-level list is updated before the service null check, so it stays current
            // even with no running service.
            FMApp.getFMApp().getPlaybackListManager().updateSongs(randomList.toArray(new Song[randomList.size()]));
            if (ServiceUtils.getPlaybackService() == null) {
                return;
            }
            ServiceUtils.getPlaybackService().updateSongList(randomList.toArray(new Song[randomList.size()]));
        } else {
            FMApp.getFMApp().getPlaybackListManager().updateSongs(songList.toArray(new Song[songList.size()]));
            if (ServiceUtils.getPlaybackService() == null) {
                return;
            }
            ServiceUtils.getPlaybackService().updateSongList(songList.toArray(new Song[songList.size()]));
        }
    }

    private void addSongToRandomList(Song song) {
        // An empty shuffled list is left alone; randomSongList later copies songList, which
        // already holds the new song.
        if (randomList.size() == 0) {
            return;
        }
        int position = isRandomListContains(song.sid);
        if (position == NO_CONTAINS) {
            insertRandomSong(song);
        } else {
            adjustRandomSongList(song, position);
        }
        saveRandomPlaySongList();
    }

    private void addSongToPlayList(Song song) {
        int position = isPlayListContains(song.sid);
        if (position == NO_CONTAINS) {
            insertSong(song);
        } else {
            adjustSongList(song, position);
        }
        savePlaySongList();
    }

    /**
     * Filters to available songs, saves, reshuffles and resets the order preference to 0, but
     * neither pushes to the playback list nor posts an event.
     */
    @Override
    public void switchSongList(List<Song> o) {
        songList.clear();
        songList.addAll(IsAvailableSongUtils.getAvailableSongs(o));
        savePlaySongList();
        randomSongList();
        SharePreferenceForSongListPlayOrder.setOrder(0);
    }

    public void doRandom() {
        // A shuffle is built only when none exists, so an existing random order is kept.
        if (randomList.size() == 0) {
            randomSongList();
        }
        updatePlayBackList();
        // Re-applies the current song's index in the newly active list, since the same song sits
        // at different indices in the two lists.
        setCurrentPlaySong(getCurrentPlaySong());
    }

    public void doDefaultList() {
        updatePlayBackList();
        setCurrentPlaySong(getCurrentPlaySong());
    }

    @Override
    public void removeSongFromList(String sid) {
        removeSongFromPlayList(sid);
        removeSongFromRandomList(sid);
        updatePlayBackList();
        // Once the last song is gone, the lists, current song, saved data and service are all
        // cleared, and a clear event is posted instead of a change event.
        if (songList.size() == 0) {
            clearSongList();
            ServiceUtils.clear();
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SONG_LIST_CLEAR));
            return;
        }
        // The removed song was playing, so stop then play makes the service move on from it.
        if (getCurrentPlaySong() != null && sid.equals(getCurrentPlaySong().sid)) {
            if (songList.size() > 0) {
                ServiceUtils.stop();
                ServiceUtils.play();
            }
        }
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SONG_LIST_CHANGE));
        // The position is refreshed after the event; if the current song was just removed, its
        // index is -1 and nothing is sent.
        updatePlayBackListPosition();

    }

    private void updatePlayBackListPosition() {
        int position;
        if (SongListPreUtils.isRandomOrder()) {
            position = getCurrentRandomPosition();
        } else {
            position = getCurrentPosition();
        }
        if (position == NO_CONTAINS) {
            return;
        }
        updatePlayBackListPosition(position);
    }

    private void removeSongFromPlayList(String sid) {
        int position = isPlayListContains(sid);
        if (position == NO_CONTAINS) {
            return;
        }

        songList.remove(position);
        savePlaySongList();
    }

    private void removeSongFromRandomList(String sid) {
        int position = isRandomListContains(sid);
        if (position == NO_CONTAINS) {
            return;
        }

        randomList.remove(position);
        saveRandomPlaySongList();
    }

    @Override
    public void clearSongList() {
        songList.clear();
        randomList.clear();
        clearCurrentSong();
        SongListPreUtils.clearPlaySongList();
        // Also clears the per-song play sources held by PlaySourceManager.
        PlaySourceManager.Companion.getInstance().clear();
    }

    public void clearRandomList() {
        randomList.clear();
        SongListPreUtils.clearRandomSongList();
    }

    @Override
    public List<Song> getSongList() {
        return songList;
    }

    @Override
    public void setCurrentPlaySong(Song song) {
        // The song is not stored here; only its index in the active list is sent to the playback
        // side, and playingSong changes only through savePlayingSong.
        if (song == null) {
            return;
        }
        int position;
        if (SongListPreUtils.isRandomOrder()) {
            position = isRandomListContains(song.sid);
        } else {
            position = isPlayListContains(song.sid);
        }
        updatePlayBackListPosition(position);
    }

    public void savePlayingSong(Song song) {
        this.playingSong = song;
        SongListPreUtils.saveCurrentSong(playingSong);
    }

    @Override
    public Song getCurrentPlaySong() {
        return playingSong;
    }

    @Override
    public void clear() {
        clearCurrentSong();
        clearSongList();
    }

    @Override
    public void clearCurrentSong() {
        playingSong = null;
        SongListPreUtils.clearCurrentSong();
    }

    public int getCurrentPosition() {
        Song song = getCurrentPlaySong();
        if (song == null) {
            return DEFAULT_POSITION;
        }
        return isPlayListContains(song.sid);
    }

    /**
     * Index in whichever list is active, unlike getCurrentPosition, which always searches the
     * ordered list.
     */
    public int getRealCurrentPosition() {
        Song song = getCurrentPlaySong();
        if (song == null) {
            return DEFAULT_POSITION;
        }
        return isContains(getCurrentSongList(), song.sid);
    }


    public int getCurrentRandomPosition() {
        Song song = getCurrentPlaySong();
        if (song == null) {
            return DEFAULT_POSITION;
        }
        return isRandomListContains(song.sid);
    }

    public List<Song> getCurrentSongList() {
        if (SongListPreUtils.isRandomOrder()) {
            return randomList;
        } else {
            return songList;
        }
    }

    public void randomSongList() {
        // With an empty songList the shuffled list is left as it was.
        if (songList.size() == 0) {
            return;
        }
        randomList.clear();
        randomList.addAll(songList);
        Collections.shuffle(randomList);


    }

    public void start() {
        initPlaySongList();
        updatePlayingSong();
    }


    /**
     * songList is null afterwards; start does not recreate it.
     */
    public void destroy() {
        savePlaySongList();
        saveRandomPlaySongList();
        songList = null;
    }

    private void savePlaySongList() {
        SongListPreUtils.savePlaySongList(songList);
    }

    private void saveRandomPlaySongList() {
        SongListPreUtils.saveRandomSongList(randomList);
    }

    public List<Song> getRandomPlayList() {
        return randomList;
    }

    private void initPlaySongList() {
        // With no saved list, the in-memory lists are kept as they are.
        if (SongListPreUtils.getPlaySongList() == null) {
            return;
        }

        songList.clear();

        // Songs the helper flags are dropped from the restored list.
        songList.addAll(QQMusicUtil.filterQQMusicSongList(SongListPreUtils.getPlaySongList()));
        if (SongListPreUtils.getRandomSongList() == null) {
            return;
        }
        // The saved random order is not restored; its presence only triggers a fresh shuffle of
        // the reloaded songList.
        randomSongList();
    }

    private void updatePlayingSong() {
        playingSong = SongListPreUtils.getCurrentSong();
    }


    private void insertSong(Song song) {
        // With nothing playing the song is appended; otherwise it goes right after the current
        // song.
        Song currentSong = getCurrentPlaySong();
        if (currentSong == null) {
            addToNewSongList(song);
        } else {
            insertSongToBehind(currentSong, song);
        }
    }

    private void addToNewSongList(Song song) {
        // Checks the active list, so in random order a sid already in randomList also blocks
        // appending to songList.
        if (songList.size() > 0
                && isContains(getCurrentSongList(), song.sid) != NO_CONTAINS) {
            //还是原来的list则不添加
            return;
        }
        songList.add(song);
    }

    private void addToNewRandomSongList(Song song) {
        if (randomList.size() > 0
                && isContains(randomList, song.sid) != NO_CONTAINS) {
            //还是原来的list则不添加
            return;
        }
        randomList.add(song);
    }

    private void insertRandomSong(Song song) {
        Song currentSong = getCurrentPlaySong();
        if (currentSong == null) {
            addToNewRandomSongList(song);
        } else {
            insertSongToRandomBehind(currentSong, song);
        }
    }


    public void doNewPlayList() {
        FMApp.getFMApp().getPlaybackListManager().initDefaultPlayList(songList);
        updatePlayBackList();
    }

    public void play() {
        ServiceUtils.play();
    }

    private void insertSongToBehind(Song current, Song song) {
        // If the current song is not in the list, the new song is dropped.
        int position = isPlayListContains(current.sid);
        if (position == NO_CONTAINS) {
            return;
        }
        // The push happens before the insert; the public callers push again afterwards, so the
        // final push includes the song.
        updatePlayBackList();
        // For example, with the current song at index 2, the song lands at 3 and the position is
        // reset to 2, so the current song keeps its index.
        songList.add(position + 1, song);
        // In random order the playback position refers to randomList, so the songList index is not
        // sent.
        if (SongListPreUtils.isRandomOrder()) {
            return;
        } else {
            updatePlayBackListPosition(position);
        }

    }

    private void insertSongToRandomBehind(Song current, Song song) {
        // Same as insertSongToBehind, but for the shuffled list, and the position is sent only in
        // random order.
        int position = isRandomListContains(current.sid);
        if (position == NO_CONTAINS) {
            return;
        }
        updatePlayBackList();
        randomList.add(position + 1, song);
        if (!SongListPreUtils.isRandomOrder()) {
            return;
        } else {
            updatePlayBackListPosition(position);
        }
    }

    private void adjustSongList(Song song, int position) {
        Song current = getCurrentPlaySong();
        // Nothing is moved when nothing is playing or when the song is the current one.
        if (current == null || current.sid.equals(song.sid)) {
            return;
        }
        // The current song is looked up again after the removal. For example, with the song at 0
        // and the current song at 3, the current song shifts to 2 and the song returns at 3.
        songList.remove(position);
        insertSongToBehind(current, song);
    }

    private void adjustRandomSongList(Song song, int position) {
        Song current = getCurrentPlaySong();
        if (current == null || current.sid.equals(song.sid)) {
            return;
        }
        randomList.remove(position);
        insertSongToRandomBehind(current, song);
    }

    private void updatePlayBackListPosition(int position) {
        // The app-level manager is updated even when the service is not running.
        FMApp.getFMApp().getPlaybackListManager().updatePosition(position);
        if (ServiceUtils.getPlaybackService() == null) {
            return;
        }
        ServiceUtils.getPlaybackService().setPlayPos(position);
    }

    public int isPlayListContains(String sid) {
        return isContains(songList, sid);
    }

    public int isRandomListContains(String sid) {
        return isContains(randomList, sid);
    }

    public int isContains(List<Song> songs, String sid) {
        // Linear scan by sid that returns the first match.
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).sid.equals(sid)) {
                return i;
            }
        }
        return NO_CONTAINS;
    }


    public void updateLikeStatus(boolean isLike) {
        // Requires a playing song; the change is saved and then a favourite-status event is
        // posted.
        playingSong.setLike(isLike);
        savePlayingSong(playingSong);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_UPDATE_LIST_SONG_FAV_STATUS));
    }
}
