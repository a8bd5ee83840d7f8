/*
 * Payload of AudioReaction; it implements Serializable so that Java serialization of an
 * AudioReaction holding it does not fail.
 */
package com.talderex.radio.model.cosmos.audio;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AudioReactionData implements Serializable {

    @Expose
    public String action;
    @Expose
    public String srcType;
    @Expose
    public String srcId;
    @Expose
    public String playId;
    @Expose
    public boolean paused;
}
