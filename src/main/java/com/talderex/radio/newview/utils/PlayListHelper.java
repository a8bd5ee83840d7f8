/*
 * Produces the startup play list: it rebuilds the saved one from PlayListManager when a non-empty
 * song list and a current song exist, and otherwise builds a default personal-channel list.
 */
package com.talderex.radio.newview.utils;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.PlayList;

import java.util.List;

public class PlayListHelper {

    /**
     * 按引导状态决定初始频道 id
     */
    public static int initId() {
        int state = FMApp.getFMApp().getAccountManager().getGuideStateValue();
        // Guide states 0 and 1 give -10; every other state gives 0.
        if (state == 0 || state == 1) {
            return -10;
        } else {
            return 0;
        }
    }

    public static PlayList restorePlayList() {
        List songList = PlayListManager.getInstance().getCurrentSongList();
        if (songList == null) {
            return initPlayList();
        }
        if (songList.size() == 0) {
            return initPlayList();
        }
        if (PlayListManager.getInstance().getCurrentPlaySong() == null) {
            return initPlayList();
        }
        // Takes the stored metadata from SongListPreUtils and replaces its songs and position with
        // live values from PlayListManager; list elements must be Songs.Song or toArray throws
        // ArrayStoreException.
        PlayList playList = SongListPreUtils.getPlayList();
        playList.songs = (Songs.Song[]) songList.toArray(new Songs.Song[songList.size()]);
        playList.pos = PlayListManager.getInstance().getRealCurrentPosition();
        return playList;
    }

    private static PlayList initPlayList() {
        PlayList playList = new PlayList();
        String fixTitle = FMApp.getFMApp().getResources().getString(R.string.personal_channel_title_unlogin);
        // Title depends on login state; pos and updateTime start at -1 and every cover and
        // branding field is null.
        String title = FMApp.getFMApp().getAccountManager().isLogin() ? FMApp.getFMApp().getResources().getString(R.string.personal_channel_title) : fixTitle;

        playList.type = 0;
        playList.id = initId();
        playList.title = title;
        playList.pos = -1;
        playList.updateTime = -1;
        playList.canCollected = false;
        playList.isCollected = false;
        playList.cover = null;
        playList.creator = null;
        playList.brandLogo = null;
        playList.brandBackgroundLeft = null;
        playList.brandBackgroundRight = null;
        return playList;
    }


}
