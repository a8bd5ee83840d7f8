/*
 * Holds a matched song's title, album and artist, marked @Expose for Gson, plus local library ids
 * that carry no @Expose.
 */
package com.talderex.radio.model;

import com.google.gson.annotations.Expose;

public class MatchedSongItem {

    @Expose
    public String title;

    @Expose
    public String album;

    @Expose
    public String artist;

    // 本地音乐在音乐库的唯一id
    public long localSongId;

    // 本地音乐所属专辑在音乐库的唯一id
    public long localAlbumId;

}
