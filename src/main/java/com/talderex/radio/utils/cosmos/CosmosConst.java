/*
 * Groups the string and integer constants used in messages exchanged with the Cosmos web page.
 * They cover message ids, playback actions, source types, entity types for reactions and cards,
 * and play-order codes. The nested classes only act as namespaces. They are inner classes, but
 * their static final constants are read through the class name with no instance needed.
 */
package com.talderex.radio.utils.cosmos;

public class CosmosConst {

    /**
     * Values for a message's id field; CosmosEventSender puts userReaction on every user-reaction
     * message it builds.
     */
    public class Id {
        public static final String audioAction = "audio-action";
        public static final String userAction = "user-action";
        public static final String openSongLyric = "open-song-lyric";    // 打开歌词页
        public static final String openSongMenu = "open-songmenu";    // 打开歌曲菜单
        public static final String openEntInfo = "open-ent-info";    // 打开歌曲艺人页面
        public static final String openEntShare = "open-ent-share";    // 打开歌曲艺人分享页
        public static final String openEntComment = "open-ent-comment";    // 打开歌曲艺人评论页面
        public static final String openSlideMenu = "open-sidemenu";  //打开侧边栏

        public static final String showRedHeart = "show-redheart";    // 显示心形时间轴
        public static final String showArtist = "show-artist";    // 显示歌手时间轴
        public static final String showToast = "show-toast";    // 显示提示信息
        public static final String userReaction = "user-reaction";    // 用户喜欢
        public static final String webAppReady = "web-app-ready";    // web success
        public static final String getClientEnv = "get-client-env";    // 获取客户端环境数据
        public static final String cosmosBack = "back";    // cosmos返回事件
        public static final String channelPrivateAction = "channel-private-action";
        public static final String channelPrivateReaction = "channel-private-reaction";
        public static final String userChange = "user-change";    //推送用户信息更改
    }

    public class Action {
        public static final String play = "play";
        public static final String pause = "pause";
    }

    /**
     * Source types compared with AudioReactionData.srcType. CosmosEventSender handles channel
     * differently from all the others, keeping srcId and copying it into playId.
     */
    public class SrcType {
        public static final String songList = "SongList";    //歌单
        public static final String autoSongList = "AutoSongList";    //自动歌单
        public static final String recording = "Recording";
        public static final String release = "Release";
        public static final String channel = "Channel";
        public static final String similar = "Similar";
        public static final String user = "User";
    }

    /**
     * CosmosEventSender writes play or pause from here into an audio reaction's action field,
     * depending on whether the player is playing.
     */
    public class ActionType {
        public static final String play = "play";
        public static final String unPause = "unpause";
        public static final String pause = "pause";
    }

    /**
     * Entity type names that CosmosEventSender places in show-card messages for artist, recording
     * and release cards.
     */
    public class UserActionType {
        public static final String artist = "Artist";
        public static final String recording = "Recording";
        public static final String songlist = "SongList";
        public static final String release = "Release";
    }

    public class UserType {
        public static final String playRecord = "playRecord";
        public static final String redheart = "redheart";
        public static final String bannedSongs = "bannedSongs";
    }

    /**
     * Entity type names for user-reaction messages; the strings are identical to the matching
     * UserActionType and SrcType values, e.g. "Release".
     */
    public class Share {
        public static final String songList = "SongList";
        public static final String artist = "Artist";
        public static final String recording = "Recording";
        public static final String release = "Release";
    }

    /**
     * Integer codes for playback order, from 0 (single song) to 2 (random).
     */
    public class PlayOrder {
        public static final int singleSong = 0;
        public static final int normal = 1;
        public static final int random = 2;
    }

    /**
     * KEY_SOURCE is a key name and home is one value for it.
     */
    public class Source {
        public static final String KEY_SOURCE = "source";
        public static final String home = "home";
    }
}
