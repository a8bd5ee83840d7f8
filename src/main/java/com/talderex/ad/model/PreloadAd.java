/*
 * Names an ad to preload, with its type, a TimeSpan and exposure fields, read from JSON only.
 * equals and hashCode both use the id alone, so two entries with the same id collapse into one in
 * a HashSet and match each other in List.contains.
 */
package com.talderex.ad.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreloadAd {

    @Expose
    @SerializedName("ad_id")
    public String id;

    @Expose
    @SerializedName("ad_type")
    public String adType;

    @Expose
    @SerializedName("time_span")
    public TimeSpan timeSpan;

    @Expose
    @SerializedName("exposed_time")
    public String exposedTime;

    @Expose
    @SerializedName("is_exposed")
    public int isExposed;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PreloadAd) {
            PreloadAd ad = (PreloadAd) obj;
            return TextUtils.equals(ad.id, this.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
