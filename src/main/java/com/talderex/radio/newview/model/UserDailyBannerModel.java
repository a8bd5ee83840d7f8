/*
 * Daily banner that adds to BannerModel a url, a prompt, a title, a color, a dark_url value and
 * date, day and month strings, all marked @Expose.
 */
package com.talderex.radio.newview.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDailyBannerModel extends BannerModel {
    @Expose
    public String url;
    @Expose
    public String prompt;
    @Expose
    public String title;
    @Expose
    public String color;
    @Expose
    @SerializedName("dark_url")
    public String darkUrl;
    @Expose
    public String date;
    @Expose
    public String day;
    @Expose
    public String month;
}
