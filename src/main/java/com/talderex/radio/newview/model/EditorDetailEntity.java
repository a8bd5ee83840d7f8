/*
 * Editor profile parsed from JSON: identity fields, a follower count, whether the user follows the
 * editor, and a page of song lists nested under "song_lists".
 */
package com.talderex.radio.newview.model;

import com.talderex.radio.apimodel.SimpleProgramme;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EditorDetailEntity {
    public String id;
    public String name;
    public String picture;
    public String intro;

    @SerializedName("followed_count")
    public int followedCount;

    @SerializedName("is_followed_by_user")
    public boolean isFollowedByUser;

    @SerializedName("song_lists")
    public EditorDetailSongListEntity songLists;

    /**
     * Non-static inner class, so each instance is tied to an enclosing EditorDetailEntity; it
     * carries one page of programmes in result and a separate total count.
     */
    public class EditorDetailSongListEntity {
        public List<SimpleProgramme> result;
        public int total;
    }
}
