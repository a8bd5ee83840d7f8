/*
 * Timeline grouped by month: result holds the months, each with a name, its pub_month, a
 * next_pub_month value and that month's programmes.
 */
package com.talderex.radio.newview.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeLineMonthEntity {
    public List<TimeLineMonth> result;
    public int total;

    /**
     * Non-static inner class, so each instance belongs to an enclosing TimeLineMonthEntity.
     */
    public class TimeLineMonth {
        public String name;

        @SerializedName("pub_month")
        public String pubMonth;

        @SerializedName("next_pub_month")
        public String nextPubMonth;

        public List<TimeLineProgrammeEntity> data;
    }
}
