/*
 * Page payload that holds two lists: plain channel groups under "groups" and genre groups under
 * the JSON key "genre_groups".
 */
package com.talderex.radio.newview.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelPageEntity {
    public List<ChannelGroupEntity> groups;

    @SerializedName("genre_groups")
    public List<GenreGroupsEntity> genreGroups;
}
