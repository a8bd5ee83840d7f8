package com.talderex.radio.apimodel;

import com.talderex.radio.model.PlayList;

/**
 * The personal channel's play list as last played, kept in the preferences (Gson).
 */
public class CacheChannel {
    public PlayList playList;

    public CacheChannel() {
    }
}
