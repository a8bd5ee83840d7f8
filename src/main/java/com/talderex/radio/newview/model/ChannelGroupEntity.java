/*
 * One named group of channels parsed by Gson, with group_id and group_name mapped onto camel-case
 * fields.
 */
package com.talderex.radio.newview.model;

import com.talderex.radio.apimodel.Channels;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelGroupEntity {
    @SerializedName("group_id")
    public int groupId;
    @SerializedName("group_name")
    public String groupName;

    /**
     * This field has no annotation, so Gson reads the list from a key named exactly "chls".
     */
    public List<Channels.Channel> chls;
}
