/*
 * Carries a channel's picture URL, which CardAnimHelper loads into a card.
 */
package com.calrolix.ironcard.entity;

public class ChannelInfo {
    public String pictureUrl;
}
