/*
 * Wraps the artist's album items found under the JSON key albums; the list stays null when that
 * key is absent.
 */
package com.talderex.radio.apimodel.artist;

import com.talderex.model.JData;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The albums of an artist.
 */
public class AlbumAndSongList extends JData {
    @Expose
    public List<AlbumItem> albums;
}
