/*
 * Event whose "data" JSON object is parsed into a Message holding a msg text. toString prints the
 * inherited type and id plus that message.
 */
package com.talderex.radio.model.cosmos;

import com.talderex.radio.model.cosmos.audio.BaseCosmosEvent;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CosmosToast extends BaseCosmosEvent {

    @Expose
    @SerializedName("data")
    public Message message;

    /**
     * Non-static inner class that Gson fills from the "data" object.
     */
    public class Message {

        @Expose
        public String msg;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Message{");
            sb.append("msg='").append(msg).append("'");
            sb.append("}");
            return sb.toString();
        }
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("CosmosToast{");
        sb.append("type='").append(type).append("'");
        sb.append(", source='").append(id).append("'");
        sb.append("message=").append(message);
        sb.append("}");
        return sb.toString();
    }
}
