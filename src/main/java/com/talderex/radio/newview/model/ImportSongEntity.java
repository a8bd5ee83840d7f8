/*
 * Row model for a list of imported songs that reports TYPE_FOUND_SONG or TYPE_NOT_FOUND_SONG
 * through getItemType, so a multi-type adapter can pick a layout; the song and the type can both
 * be changed after construction.
 */
package com.talderex.radio.newview.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talderex.radio.apimodel.Songs;

public class ImportSongEntity implements MultiItemEntity {
    public static final int TYPE_FOUND_SONG = 0;
    public static final int TYPE_NOT_FOUND_SONG = 1;

    private Songs.Song song;
    /**
     * The constructor always replaces this initializer with its own argument.
     */
    private int itemType = TYPE_FOUND_SONG;

    public ImportSongEntity(int itemType, Songs.Song song) {
        this.itemType = itemType;
        this.song = song;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public Songs.Song getSong() {
        return song;
    }

    public void setSong(Songs.Song song) {
        this.song = song;
    }

    /**
     * Any int is accepted, and getItemType then returns it unchanged.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
