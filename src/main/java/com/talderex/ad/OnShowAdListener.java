package com.talderex.ad;

/**
 * Callbacks of the full-screen ad (AdActivity and its AdFragment), kept by DoubanAdManager under the class
 * name of the activity that showed it.
 */
public interface OnShowAdListener {
    void onLoaded();

    void onClosed();

    void onFailed();

    /**
     * The ad was clicked; url is where it leads.
     */
    void onClickImage(String url);
}
