/*
 * Maps an album group: Gson reads group_id and group_name into groupId and groupName, alongside
 * the group's AlbumItem list.
 */
package com.talderex.radio.apimodel.album;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimpleAlbum {
    @Expose
    @SerializedName("group_id")
    public int groupId;
    @Expose
    @SerializedName("group_name")
    public String groupName;
    @Expose
    public List<AlbumItem> albums;
}
