/*
 * Wraps the guessed artists found under the JSON key items, each one an Items entry; null when the
 * key is absent.
 */
package com.talderex.radio.apimodel.search.artist;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Artists the user may like.
 */
public class GuessArtist extends JData {
    @Expose
    private List<Items> items;

    public List<Items> getItems() {
        return items;
    }
}
