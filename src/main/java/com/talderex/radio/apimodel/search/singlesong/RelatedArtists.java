/*
 * Holds an artist matched by a song search, read from JSON with the key name_usual mapped to
 * nameUsual. Only id, that name and the avatar are kept, and they are exposed through getters.
 */
package com.talderex.radio.apimodel.search.singlesong;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An artist that matches a song search.
 */
public class RelatedArtists extends JData {
    @Expose
    private String id;
    @Expose
    @SerializedName("name_usual")
    private String nameUsual;
    @Expose
    private String avatar;

    public String getId() {
        return id;
    }

    public String getNameUsual() {
        return nameUsual;
    }

    public String getAvatar() {
        return avatar;
    }
}
