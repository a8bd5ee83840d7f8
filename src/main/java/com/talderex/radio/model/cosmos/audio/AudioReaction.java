/*
 * Serializable Gson model that pairs an id with an AudioReactionData read from the JSON key
 * "data"; ID holds a fixed string constant.
 */
package com.talderex.radio.model.cosmos.audio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AudioReaction implements Serializable {
    public static final String ID = "audio-reaction";

    @Expose
    public String id;
    @SerializedName("data")
    @Expose
    public AudioReactionData audioReactionData;
}
