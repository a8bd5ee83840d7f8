/*
 * Holds one ad statistics event (ad id, time, action and ad position) as a Gson model written
 * under the short JSON keys shown; toString prints only id, time and action.
 */
package com.talderex.ad.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdStat {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("t")
    private String time;

    @Expose
    @SerializedName("action")
    private String action;

    @Expose
    @SerializedName("ad_place")
    private String adPlace;

    /**
     * The time is kept as an already formatted string; nothing here parses it.
     */
    public AdStat(String id, String statTime, String action, String adPlace) {
        this.id = id;
        this.time = statTime;
        this.action = action;
        this.adPlace = adPlace;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("id:");
        buffer.append(id);
        buffer.append("statTime");
        buffer.append(time);
        buffer.append("action");
        buffer.append(action);
        buffer.append("}");
        return buffer.toString();
    }
}
