/*
 * Gson model of an event that adds an AudioActionPlaySource payload to the type and id inherited
 * from BaseCosmosEvent.
 */
package com.talderex.radio.model.cosmos.audio;

import com.google.gson.annotations.Expose;

public class AudioAction extends BaseCosmosEvent {
    @Expose
    public AudioActionPlaySource data;

    @Override
    public String toString() {
        return "ActionPlaySource{" +
                "type='" + type + '\'' +
                ", source='" + id + '\'' +
                "data=" + data +
                '}';
    }
}
