package com.talderex.radio.apimodel.userlikedartist;

import com.talderex.model.JData;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of the artists the user likes, and how many there are in all.
 */
public class UserLikedArtist extends JData {
    @Expose
    private int total;
    @Expose
    private List<SimilarArtists> artists;

    public int getTotal() {
        return total;
    }

    public List<SimilarArtists> getArtists() {
        return artists;
    }
}
