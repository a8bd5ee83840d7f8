/*
 * Pairs a left and a right channel with a one-column flag, with getters and setters for each of
 * the three fields.
 */
package com.talderex.radio.model;

import com.talderex.fm.model.Channels;

public class ChannelItem {

    private Channels.Channel leftChannel;
    private Channels.Channel rightChannel;
    private Boolean isOneColumn;

    public ChannelItem(Channels.Channel leftChannel, Channels.Channel rightChannel, Boolean isOneColumn) {
        this.leftChannel = leftChannel;
        this.rightChannel = rightChannel;
        this.isOneColumn = isOneColumn;
    }

    /**
     * Leaves rightChannel null, so callers reading getRightChannel must be ready for null.
     */
    public ChannelItem(Channels.Channel leftChannel, Boolean isOneColumn) {
        this.leftChannel = leftChannel;
        this.isOneColumn = isOneColumn;
    }

    /**
     * Copies the three references only, so both items share the same channel objects and later
     * changes to a channel show through both.
     */
    public ChannelItem(ChannelItem item) {
        this.leftChannel = item.leftChannel;
        this.rightChannel = item.rightChannel;
        this.isOneColumn = item.isOneColumn;
    }

    public Channels.Channel getLeftChannel() {
        return leftChannel;
    }

    public void setLeftChannel(Channels.Channel leftChannel) {
        this.leftChannel = leftChannel;
    }

    public Channels.Channel getRightChannel() {
        return rightChannel;
    }

    public void setRightChannel(Channels.Channel rightChannel) {
        this.rightChannel = rightChannel;
    }

    /**
     * Returns a Boolean object, which is null if the item was built with null, so unboxing it into
     * a boolean would throw.
     */
    public Boolean getIsOneColumn() {
        return isOneColumn;
    }

    public void setIsOneColumn(Boolean isOneColumn) {
        this.isOneColumn = isOneColumn;
    }

}
