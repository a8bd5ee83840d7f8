/*
 * Holds the type and id fields that AudioAction and UserAction inherit, so Gson reads both keys
 * for either subclass.
 */
package com.talderex.radio.model.cosmos.audio;

import com.google.gson.annotations.Expose;

public class BaseCosmosEvent {
    @Expose
    public String type;
    @Expose
    public String id;

    @Override
    public String toString() {
        return "CosmosMessage{" +
                "type='" + type + '\'' +
                ", source='" + id + '\'' +
                '}';
    }
}
