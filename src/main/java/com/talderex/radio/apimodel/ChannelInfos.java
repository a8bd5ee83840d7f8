package com.talderex.radio.apimodel;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

/**
 * The channels of one channel id, under "data".
 */
public class ChannelInfos extends JData {
    @Expose
    public ChannelList data;

    public ChannelInfos() {
    }
}
