/*
 * Maps the audio patch reply. The nested Patch holds version, md5 and downloadUrl, and patch stays
 * null when the reply has no patch object.
 */
package com.talderex.radio.apimodel;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The newest audio patch: its version, download address and MD5.
 */
public class AudioPatch extends JData {
    @Expose
    public Patch patch;

    public AudioPatch() {
    }

    public static class Patch {
        @Expose
        public String version;
        @Expose
        public String md5;
        @Expose
        @SerializedName("download_url")
        public String downloadUrl;
    }
}
