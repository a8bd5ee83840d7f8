/*
 * Payload of UserAction; ACTION_LIKE and ACTION_UNLIKE hold action string values, and fmData stays
 * a raw JsonObject tree.
 */
package com.talderex.radio.model.user;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

public class UserActionData {
    public static final String ACTION_LIKE = "like";
    public static final String ACTION_UNLIKE = "unlike";
    @Expose
    public String action; //like / unlike
    @Expose
    public String type;
    @Expose
    public String id;
    @Expose
    public JsonObject fmData;
}
