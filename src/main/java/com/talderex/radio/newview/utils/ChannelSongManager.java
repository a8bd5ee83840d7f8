/*
 * Lazily created singleton that keeps the most recently played channels, newest first and at most
 * three, plus a cached channel playlist. Both are loaded from and saved through
 * `SongListPreUtils`. Setting or re-liking the playing channel moves it to the front of the recent
 * list and saves the list. `setPlayingChannel` also records the list as the channel playback
 * source. Each change to the list is saved straight away.
 */
package com.talderex.radio.newview.utils;

import com.talderex.radio.apimodel.CacheChannel;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.PlaySourceManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.PlayList;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;

import java.util.LinkedList;

public class ChannelSongManager {
    private static ChannelSongManager channelSongManager;

    private  final int SIZE_CHANNEL_LIST = 3;
    private LinkedList<Songs.Song> channelSongList = new LinkedList<>();

    private Songs.Song playingChannel;
    private CacheChannel cacheChannel = new CacheChannel();
    private final static int NO_CONTAINS = -1;

    /**
     * `init` runs once here. `playingChannel` is restored as the first saved channel, or left null
     * when none is saved.
     */
    private ChannelSongManager(){
        init();
    }

    private void init(){
        channelSongList = SongListPreUtils.getChannelSongList();
        cacheChannel = SongListPreUtils.getCacheChannel();
        if(channelSongList.size() == 0){
            return;
        }
        playingChannel = channelSongList.getFirst();
    }

    public static ChannelSongManager getInstance(){
        if(channelSongManager == null){
            synchronized (ChannelSongManager.class){
                // The check is repeated inside the lock so two callers arriving together create
                // only one instance.
                if(channelSongManager == null){
                    channelSongManager = new ChannelSongManager();
                }
            }
        }
        return channelSongManager;
    }

    public void addChannel(Songs.Song song){
         if(song == null){
             return;
         }
         // Entries are matched by `sid`, and an existing one is removed before re-adding at the
         // front, so a `sid` appears once. For example, [A,B,C] plus B gives [B,A,C]; plus D gives
         // [D,B,A,C], trimmed to [D,B,A].
         int index = isContains(song.sid);
         if(index != NO_CONTAINS){
             channelSongList.remove(index);
         }
         channelSongList.addFirst(song);
         if(channelSongList.size() > SIZE_CHANNEL_LIST){
             channelSongList.removeLast();
         }
         saveChannelSongList(channelSongList);
        LogUtils.d("addChannel ===>" + song.title);
    }

    public void setPlayingChannel(Songs.Song channel) {
        if(channel == null){
            return;
        }
        playingChannel = channel;
        addChannel(playingChannel);
        // The remembered channels are recorded as played from the channel list.
        PlaySourceManager.Companion.getInstance().put(channelSongList,MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL);
    }

    public void updateCacheChanel(PlayList channel) {
         if(cacheChannel == null){
             cacheChannel = new CacheChannel();
         }
        try {
            // Cloned so later changes to the live playlist do not alter the cache. If cloning
            // fails, nothing is saved and the previous cache stays.
            cacheChannel.playList = (PlayList) channel.clone();
        saveCacheChannel(cacheChannel);

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    
    }

    public LinkedList<Songs.Song> getChannelList(){
        return channelSongList;
    }

    public Songs.Song getPlayingChannel(){
        return playingChannel;
    }

    public CacheChannel getCacheChannel(){
        return cacheChannel;
    }

    private void saveCacheChannel(CacheChannel cacheChannel) {
        SongListPreUtils.saveCacheChannel(cacheChannel);
    }

    private void saveChannelSongList(LinkedList<Songs.Song> channelSongList) {
        SongListPreUtils.saveChannelSongList(channelSongList);
    }

    /**
     * Linear scan returning the first index whose `sid` equals the argument, or -1.
     */
    public int isContains(String sid){

        for (int i = 0;i < channelSongList.size();i++) {
            if(channelSongList.get(i).sid.equals(sid)){
                return i;
            }
        }
        return NO_CONTAINS;
    }

    /**
     * Drops the newest entry and saves; `playingChannel` is not changed, and an empty list makes
     * `removeFirst` throw.
     */
    public void removeChannel(){
        channelSongList.removeFirst();
        updateChannelList();
    }

    private void updateChannelList() {
        saveChannelSongList(channelSongList);
    }

    /**
     * Requires a playing channel. The updated song is re-added at the front by `sid`, then
     * listeners are told through `FMBus`.
     */
    public void updateLikeStatus(boolean like){
        playingChannel.setLike(like);
        addChannel(playingChannel);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_UPDATE_CHANNEL_SONG_FAV_STATUS));
    }
}
