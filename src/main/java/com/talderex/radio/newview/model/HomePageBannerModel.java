/*
 * Home page banner that adds to BannerModel an id, an image, a uri, start and end times and a
 * browser flag, each marked @Expose so Gson keeps them when filtering to exposed fields.
 */
package com.talderex.radio.newview.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomePageBannerModel extends BannerModel {
    @Expose
    public String id;
    @Expose
    public String img;
    @Expose
    public String uri;
    @Expose
    public long startTime;
    @Expose
    public long endTime;
    /**
     * Read from the JSON key "open_in_browser"; it stays false when the key is absent.
     */
    @Expose
    @SerializedName("open_in_browser")
    public boolean openInBrowser;
}
