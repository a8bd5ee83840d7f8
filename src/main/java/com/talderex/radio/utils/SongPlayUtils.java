/*
 * Decides whether a song can be played: a downloaded song always can, otherwise the network type
 * decides, and a bus event is posted when playback is blocked. It also picks a random list
 * position that avoids the current track and builds a SimpleProgramme with default fields.
 */
package com.talderex.radio.utils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Creator;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.OfflineSong;

import java.util.List;
import java.util.Objects;
import java.util.Random;

public class SongPlayUtils {
    public static boolean couldPlay(Songs.Song song) {
        // A null song throws NullPointerException with this message rather than returning false.
        Objects.requireNonNull(song, "需要判断的歌曲不能为空！");

        boolean downloaded = FMApp.getFMApp().getDownloaderManagerNew().isSongDownloaded(song.sid);

        if (downloaded) {
            return true;
        } else {
            return getNetStatusBeforeOpen();
        }
    }

    private static boolean getNetStatusBeforeOpen() {

        // No network, or mobile data with play-on-mobile turned off, posts its bus event and
        // returns false; every other network type returns true.
        switch (FMApp.getFMApp().getNetworkManager().getNetWorkType()) {
            case NET_TYPE_NONE:
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAY_NET_NONE));
                return false;
            case NET_TYPE_MOBILE:
                if (!FMApp.getFMApp().getNetworkManager().getPlayOnMobile()) {
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAY_MOBILE_NET_CLOSED));
                    return false;
                }
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * Returns 0 for a null, empty or one-song list, or when the current track id is not positive
     * (an empty or non-numeric id included).
     * Otherwise it draws random indexes until the song's sid differs from the current track id.
     */
    public static int getRandomSongPosition(
            List<OfflineSong> curSongList) {
        int newPosition = 0;
        boolean skipCurrent;
        try {
            skipCurrent = ServiceUtils.getTrackId() != null && Integer.parseInt(ServiceUtils.getTrackId()) > 0;
        } catch (NumberFormatException e) {
            skipCurrent = false;
        }
        if (curSongList != null && !curSongList.isEmpty()) {
            if (curSongList.size() > 1 && skipCurrent) {
                while (true) {
                    // A new Random is made for each draw, and the loop ends only once the drawn
                    // song's sid differs from the current track id.
                    newPosition = new Random().nextInt(curSongList.size());
                    OfflineSong song = curSongList.get(newPosition);
                    if (!ServiceUtils.getTrackId().equals(song.sid)) {
                        break;
                    }
                }
            }
        }
        return newPosition;
    }

    /**
     * The programme is marked as not collected and gets a new Creator with a fixed name.
     */
    public static SimpleProgramme getSimpleProgramme(int id,String title,int type){
        SimpleProgramme tempProgramme = new SimpleProgramme();
        tempProgramme.id=id;
        tempProgramme.title=title;
        tempProgramme.type=type;
        tempProgramme.isCollected=false;
        tempProgramme.creator=new Creator();
        tempProgramme.creator.name="豆瓣FM";
        return tempProgramme;
    }
}
