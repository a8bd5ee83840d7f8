package com.talderex.radio.apimodel;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of the songs the user banned, and how many there are in all.
 */
public class BanSongs extends JData {
    @Expose
    public int total;
    @Expose
    public List<Songs.Song> songs;

    public BanSongs() {
    }
}
