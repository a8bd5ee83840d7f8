/*
 * Timeline entry with a title, covers, a publication date and its display name, plus title and
 * cover colours, mapped from snake-case JSON keys.
 */
package com.talderex.radio.newview.model;

import com.talderex.radio.apimodel.Covers;
import com.google.gson.annotations.SerializedName;

public class TimeLineProgrammeEntity {
    public String title;
    public Covers covers;

    @SerializedName("pub_date")
    public String pubDate;

    @SerializedName("pub_date_name")
    public String pub_date_name;

    @SerializedName("title_color")
    public String titleColor; // 歌单标题颜色
    /**
     * Read from "cover_color"; like titleColor it is a string, so turning it into a colour value
     * is left to the caller.
     */
    @SerializedName("cover_color")
    public String coverColor;
}
