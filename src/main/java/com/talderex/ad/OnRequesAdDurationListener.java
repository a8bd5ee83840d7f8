package com.talderex.ad;

/**
 * Told how long a splash ad request took, in milliseconds: in all, in the API call and loading the resource.
 */
public interface OnRequesAdDurationListener {
    void onRequestDuration(long totalDuration, long apiDuration, long resDuration, String adId);
}
