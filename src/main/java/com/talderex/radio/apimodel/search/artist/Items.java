/*
 * Holds one artist entry from a search or guess result, read from JSON with name_usual mapped to
 * nameUsual. It has only getters, so entries stay as read; name and nameUsual are separate fields
 * and either one may be null.
 */
package com.talderex.radio.apimodel.search.artist;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An artist found by a search or guessed for the user.
 */
public class Items extends JData {
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    @SerializedName("name_usual")
    private String nameUsual;
    @Expose
    private String avatar;
    @Expose
    private String channel;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameUsual() {
        return nameUsual;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getChannel() {
        return channel;
    }
}
