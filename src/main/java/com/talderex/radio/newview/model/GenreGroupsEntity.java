/*
 * Genre group of channels parsed by Gson, with a cover, an id and name from snake-case keys, the
 * channel list, and two boolean flags.
 */
package com.talderex.radio.newview.model;

import com.talderex.radio.apimodel.Channels;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GenreGroupsEntity {
    public String cover;
    @SerializedName("group_id")
    public int groupId;
    @SerializedName("group_name")
    public String groupName;

    public List<Channels.Channel> chls;

    // if it is expand
    public boolean isExpand = false;
    /**
     * Like isExpand, this starts false through its initializer, which runs because the class has
     * an implicit no-argument constructor.
     */
    public boolean isPlaying = false;
}
