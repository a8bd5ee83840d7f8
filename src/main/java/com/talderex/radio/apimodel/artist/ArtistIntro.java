/*
 * Holds an artist's introduction as read from JSON: a list of genre strings, the text, and the
 * wiki_url key mapped to wikiUrl. Each field stays null when its key is absent.
 */
package com.talderex.radio.apimodel.artist;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An artist's genres, text and wiki page.
 */
public class ArtistIntro extends JData {
    @Expose
    private List<String> genre;
    @Expose
    private String text;
    @Expose
    @SerializedName("wiki_url")
    private String wikiUrl;

    public List<String> getGenre() {
        return genre;
    }

    public String getText() {
        return text;
    }

    public String getWikiUrl() {
        return wikiUrl;
    }
}
