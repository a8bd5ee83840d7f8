/*
 * Payload of UserReaction; unlike in AudioReaction, the ID constant sits on this data class rather
 * than on the outer one.
 */
package com.talderex.radio.model.user;

import com.google.gson.annotations.Expose;

public class UserReactionData {
    public static final String ID = "user-reaction";
    @Expose
    public String action;
    @Expose
    public String type;
    @Expose
    public String id;
}
