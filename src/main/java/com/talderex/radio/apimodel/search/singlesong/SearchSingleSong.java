package com.talderex.radio.apimodel.search.singlesong;

import com.talderex.model.JData;
import com.talderex.radio.model.OfflineSong;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the songs a search found, how many it found in all, and the artists it matched.
 */
public class SearchSingleSong extends JData {
    @Expose
    private int total;
    @Expose
    private List<OfflineSong> items;
    @Expose
    @SerializedName("related_artists")
    private List<RelatedArtists> relatedArtists;

    public int getTotal() {
        return total;
    }

    public List<OfflineSong> getItems() {
        return items;
    }

    public List<RelatedArtists> getRelatedArtists() {
        return relatedArtists;
    }
}
