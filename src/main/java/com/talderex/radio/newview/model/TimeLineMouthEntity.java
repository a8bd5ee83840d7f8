/*
 * Gson-mapped result with a total count and a list of monthly groups. Each group carries a name,
 * its month, the next month and a list of programme entries.
 */
package com.talderex.radio.newview.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeLineMouthEntity {

    public class TimeLineMouth {

        public String name;
        /**
         * The JSON keys pub_month and next_pub_month map to these camelCase fields through Gson.
         */
        @SerializedName("pub_month")
        public String pubMonth;
        @SerializedName("next_pub_month")
        public String nextPubMonth;
        public List<TimeLineProgrammeEntity> data;
    }

    public int total;
    public List<TimeLineMouth> result;

}
