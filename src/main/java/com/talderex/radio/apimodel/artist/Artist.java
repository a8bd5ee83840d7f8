/*
 * Holds an artist as read from JSON, with snake_case keys mapped to camelCase fields through
 * SerializedName. Only like and likedCount have setters, so the like state and the count can be
 * changed in place after a like or unlike, while every other field stays as read.
 */
package com.talderex.radio.apimodel.artist;

import com.talderex.model.JData;
import com.talderex.radio.apimodel.Programme;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An artist: name, avatar, whether the user likes it and by how many, its song list and channel.
 */
public class Artist extends JData {
    @Expose
    private String id;
    @Expose
    private String avatar;
    @Expose
    @SerializedName("name_usual")
    private String nameUsual;
    @Expose
    private boolean like;
    @Expose
    @SerializedName("liked_count")
    private int likedCount;
    /**
     * The artist's song list is read as a Programme object, not as a plain list.
     */
    @Expose
    private Programme songlist;
    @Expose
    @SerializedName("related_channel")
    private RelatedChannel relatedChannel;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNameUsual() {
        return nameUsual;
    }

    /**
     * Named getLike rather than isLike, so callers must use this name.
     */
    public boolean getLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getLikedCount() {
        return likedCount;
    }

    /**
     * Not tied to setLike: a caller that flips the like state must adjust the count itself.
     */
    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public Programme getSonglist() {
        return songlist;
    }

    public RelatedChannel getRelatedChannel() {
        return relatedChannel;
    }
}
