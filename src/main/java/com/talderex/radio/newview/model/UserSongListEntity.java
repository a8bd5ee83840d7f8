/*
 * User profile with song lists: identity and text fields, a total, the SimpleProgramme list, and
 * two booleans read from "can_follow" and "is_followed_by_user".
 */
package com.talderex.radio.newview.model;

import com.talderex.radio.apimodel.SimpleProgramme;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserSongListEntity {
    public String id;
    public String name;
    public String signature;
    public String picture;
    /**
     * Gson sets this from the "total" key, separately from the size of songlists.
     */
    public int total;
    public String intro;
    public String url;
    public List<SimpleProgramme> songlists;

    @SerializedName("can_follow")
    public boolean canFollow;
    @SerializedName("is_followed_by_user")
    public boolean isFollowedByUser;
}
