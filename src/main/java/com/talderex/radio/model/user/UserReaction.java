/*
 * Gson model that pairs an id with a UserReactionData payload.
 */
package com.talderex.radio.model.user;

import com.google.gson.annotations.Expose;

public class UserReaction {
    @Expose
    public String id;
    @Expose
    public UserReactionData data;
}
