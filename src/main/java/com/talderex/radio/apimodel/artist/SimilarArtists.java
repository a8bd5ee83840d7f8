/*
 * Holds one row of an artist list, read from JSON or built in code through its setters. Rows whose
 * type is 0 carry only name and act as header rows; every other row is an artist.
 */
package com.talderex.radio.apimodel.artist;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An artist in a list (similar or liked artists). type 0 marks a header row that carries only a
 * name.
 */
public class SimilarArtists extends JData {
    /**
     * Starts at 1, so a row created with new is an artist row; header rows must set it to 0.
     */
    @Expose
    public int type = 1;
    /**
     * Public so a header row can be given its text directly; channel, unlike the other private
     * fields, has no setter.
     */
    @Expose
    public String name;
    @Expose
    private String id;
    @Expose
    private String avatar;
    @Expose
    @SerializedName("name_usual")
    private String nameUsual;
    @Expose
    private String channel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNameUsual() {
        return nameUsual;
    }

    public void setNameUsual(String nameUsual) {
        this.nameUsual = nameUsual;
    }

    public String getChannel() {
        return channel;
    }
}
