/*
 * A short album entry, mapped by Gson from id, picture, ssid, public_time, singers, title and
 * link; Album, Albums and SimpleAlbum hold lists of it.
 */
package com.talderex.radio.apimodel.album;

import com.talderex.radio.apimodel.Singer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 专辑列表
 */
public class AlbumItem {
    @Expose
    public String id;

    @Expose
    public String picture;

    @Expose
    public String ssid;

    @SerializedName("public_time")
    @Expose
    public String publicTime;

    @Expose
    public List<Singer> singers;

    @Expose
    public String title;

    @Expose
    public String link;


    /**
     * Same key as Album's: id, then g, then ssid, so "12" and "3" give "12g3"; a null id throws.
     */
    public String getRealId(){
        return new StringBuilder(id).append("g").append(ssid).toString();
    }
}
