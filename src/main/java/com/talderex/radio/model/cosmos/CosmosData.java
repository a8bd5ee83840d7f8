/*
 * Event that keeps its whole data payload as an untyped Gson JsonObject for callers to read
 * themselves; toString prints that object as-is.
 */
package com.talderex.radio.model.cosmos;

import com.talderex.radio.model.cosmos.audio.BaseCosmosEvent;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

public class CosmosData extends BaseCosmosEvent {

    @Expose
    public JsonObject data;

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("CosmosData{");
        sb.append("data=").append(data);
        sb.append("}");
        return sb.toString();
    }
}
