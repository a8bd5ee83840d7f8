package com.talderex.radio.apimodel.search.album;

import com.talderex.model.JData;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of the albums a search found, and how many it found in all.
 */
public class SearchAlbum extends JData {
    @Expose
    private int total;
    @Expose
    private List<AlbumItem> items;

    public int getTotal() {
        return total;
    }

    public List<AlbumItem> getItems() {
        return items;
    }
}
