/*
 * Event whose JSON "data" object is parsed into a PlayInfo: source type, source id, play id, and
 * fmData kept as a raw JsonObject. Both classes build debug text in toString.
 */
package com.talderex.radio.model.cosmos;

import com.talderex.radio.model.cosmos.audio.BaseCosmosEvent;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActionOpenSongMenu extends BaseCosmosEvent {

    @Expose
    @SerializedName("data")
    public PlayInfo playInfo;

    /**
     * A non-static inner class. fmData stays an untyped JsonObject, so reading its structure is
     * left to the consumer.
     */
    public class PlayInfo {

        @Expose
        public String srcType;
        @Expose
        public String srcId;
        @Expose
        public String playId;
        @Expose
        public JsonObject fmData;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("PlayInfo{");
            sb.append(", srcType='").append(srcType).append("'");
            sb.append(", srcId='").append(srcId).append("'");
            sb.append(", playId='").append(playId).append("'");
            sb.append(", fmData='").append(fmData).append("'");
            sb.append("}");
            return sb.toString();
        }
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // Prints the inherited type and id, labeling id as "source", followed by the nested
        // PlayInfo.
        sb.append("ActionPlaySource{");
        sb.append("type='").append(type).append("'");
        sb.append(", source='").append(id).append("'");
        sb.append("data=").append(playInfo);
        sb.append("}");
        return sb.toString();
    }

}
