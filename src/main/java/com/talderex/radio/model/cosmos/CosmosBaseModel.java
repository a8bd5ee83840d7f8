/*
 * Event whose data part carries a type, an id and a raw fmData JSON object, parsed by Gson. The
 * toString methods nest, so printing the event also prints its data.
 */
package com.talderex.radio.model.cosmos;

import com.talderex.radio.model.cosmos.audio.BaseCosmosEvent;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

public class CosmosBaseModel extends BaseCosmosEvent {

    @Expose
    public CosmosBaseModelData data;

    /**
     * Inner class that mirrors the "data" object. fmData stays a JsonObject, so its fields may
     * vary per event.
     */
    public class CosmosBaseModelData {

        @Expose
        public String type;
        @Expose
        public String id;
        @Expose
        public JsonObject fmData;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("CosmosBaseModelData{");
            sb.append("type='").append(type).append("'");
            sb.append(", id='").append(id).append("'");
            sb.append(", fmData=").append(fmData);
            sb.append("}");
            return sb.toString();
        }
    }

    @Override
    public String toString() {

        // Prints only data, which in turn prints type, id and fmData.
        StringBuilder sb = new StringBuilder();
        sb.append("CosmosBaseModel{");
        sb.append("data=").append(data);
        sb.append("}");
        return sb.toString();
    }


}
