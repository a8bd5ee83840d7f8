package com.talderex.radio.apimodel;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Texts of the app that the server sets.
 */
public class APPTextConfiguration extends JData {
    @Expose
    @SerializedName("copyright_explain_info")
    public String copyrightExplainInfo;
    @Expose
    @SerializedName("report_mismatch_partner_source")
    public String reportMismatchPartnerSource;

    public APPTextConfiguration() {
    }
}
