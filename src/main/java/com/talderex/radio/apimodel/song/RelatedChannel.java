/*
 * Holds the channel linked to a song as read from JSON: an int id, a name, an intro and a cover.
 * Unlike the artist package's class of the same name, it has no similar-artists list.
 */
package com.talderex.radio.apimodel.song;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

/**
 * The channel that starts from a song.
 */
public class RelatedChannel extends JData {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String intro;
    @Expose
    private String cover;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getCover() {
        return cover;
    }
}
