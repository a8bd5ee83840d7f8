/*
 * Gson model that holds one liked account's id, name and avatar for JSON mapping.
 */
package com.talderex.radio.apimodel.userlikedartist;

import com.google.gson.annotations.Expose;

public class UserLikedAccounts {
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String avatar;
}
