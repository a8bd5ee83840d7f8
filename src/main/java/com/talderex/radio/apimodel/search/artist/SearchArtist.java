package com.talderex.radio.apimodel.search.artist;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of the artists a search found, and how many it found in all.
 */
public class SearchArtist extends JData {
    @Expose
    private int total;
    @Expose
    private List<Items> items;

    public int getTotal() {
        return total;
    }

    public List<Items> getItems() {
        return items;
    }
}
