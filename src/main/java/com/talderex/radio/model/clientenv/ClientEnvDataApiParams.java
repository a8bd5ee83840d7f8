/*
 * API request parameters from the client environment. No field has @SerializedName, so each name
 * must match its JSON key exactly.
 */
package com.talderex.radio.model.clientenv;

import com.google.gson.annotations.Expose;

public class ClientEnvDataApiParams {

    @Expose
    public int version;

    @Expose
    public String app_name;

    @Expose
    public String udid;

    @Expose
    public String alt;

    @Expose
    public int audio_patch_version;

    @Expose
    public String user_accept_play_third_party;

    @Expose
    public String apikey;

    @Expose
    public String client;

    @Expose
    public String douban_udid;

}
