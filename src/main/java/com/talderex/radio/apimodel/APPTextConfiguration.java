/*
 * Holds texts and switches that the server sets, read from JSON. Each field takes the key named in
 * its SerializedName, so renaming a Java field does not change the mapping.
 */
package com.talderex.radio.apimodel;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Texts and online switches of the app that the server sets.
 */
public class APPTextConfiguration extends JData {
    @Expose
    @SerializedName("copyright_explain_info")
    public String copyrightExplainInfo;
    @Expose
    @SerializedName("report_mismatch_partner_source")
    public String reportMismatchPartnerSource;
    @Expose
    @SerializedName("cosmos_banner")
    public String cosmosBanner;
    /**
     * The switches are boxed Boolean, so a key missing from the reply stays null rather than
     * false, and callers must check for null before unboxing.
     */
    @Expose
    @SerializedName("display_qqmusic")
    public Boolean displayQQMusic;
    @Expose
    @SerializedName("display_search_songlist")
    public Boolean displaySearchSongList;
    @Expose
    @SerializedName("show_cosmos")
    public Boolean showCosmos;
    @Expose
    @SerializedName("use_third_partner_source")
    public Boolean useThirdPartnerSource;

    public APPTextConfiguration() {
    }
}
