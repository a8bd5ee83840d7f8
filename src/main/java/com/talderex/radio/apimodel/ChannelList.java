package com.talderex.radio.apimodel;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of channels (collected or found) and how many there are in all.
 */
public class ChannelList extends JData {
    @Expose
    public int total;
    @Expose
    public List<Channels.Channel> channels;

    public ChannelList() {
    }
}
