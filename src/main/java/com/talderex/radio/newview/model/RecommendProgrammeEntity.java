/*
 * Daily recommendation payload: publication date strings for the current, previous and next day,
 * DailyProgramme entries read from "result", a total kept as a string, and a dataList of
 * FindEntity wrappers.
 */
package com.talderex.radio.newview.model;

import com.talderex.radio.apimodel.Covers;
import com.talderex.radio.apimodel.Creator;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RecommendProgrammeEntity {
    @SerializedName("pub_date")
    public String pubDate;
    @SerializedName("pre_pub_date")
    public String prePubDate;
    @SerializedName("next_pub_date")
    public String nextPubDate;
    @SerializedName("pub_date_name")
    public String pubDateName;

    /**
     * Filled from the JSON key "result"; nothing in this class copies these entries into dataList.
     */
    @SerializedName("result")
    public List<DailyProgramme> dailyProgrammes;

    /**
     * This is a String, not an int, so any numeric use needs parsing first.
     */
    public String total;

    public ArrayList<FindEntity> dataList;

    /**
     * Non-static inner class describing one programme, with covers, creator and colours mapped
     * from snake-case keys.
     */
    public class DailyProgramme {
        public int id;
        public Covers covers;
        public String title;
        public String intro;
        public String url;
        @SerializedName("type")
        public int type;
        @SerializedName("detailed_intro")
        public String detailedIntro;
        public Creator creator;
        @SerializedName("try_audio")
        public String tryAudio;
        @SerializedName("is_collected")
        public boolean isCollected;

        @SerializedName("title_color")
        public String titleColor; // 歌单标题颜色
        @SerializedName("cover_color")
        public String coverColor;

        /**
         * These three fields have no annotation, so Gson fills them only from matching JSON keys
         * and otherwise leaves them at false, 0 and null.
         */
        public boolean isShowDate;
        public int itemType;
        public String pubDateName;
    }
}
