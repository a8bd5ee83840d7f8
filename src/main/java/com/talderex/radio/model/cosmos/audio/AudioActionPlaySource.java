/*
 * Gson-mapped payload of an AudioAction, holding string fields plus fmData, a raw JsonObject that
 * keeps any object shape as an untyped tree.
 */
package com.talderex.radio.model.cosmos.audio;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

public class AudioActionPlaySource {
    @Expose
    public String action;
    @Expose
    public String srcType;
    @Expose
    public String srcId;
    @Expose
    public String playId;
    @Expose
    public String order;
    @Expose
    public JsonObject fmData;
    @Expose
    public String title;


    @Override
    public String toString() {
        // The title field is not part of this text.
        return "PlayInfo{" +
                "action='" + action + '\'' +
                ", srcType='" + srcType + '\'' +
                ", srcId='" + srcId + '\'' +
                ", playId='" + playId + '\'' +
                ", order='" + order + '\'' +
                ", fmData='" + fmData + '\'' +
                '}';
    }
}
