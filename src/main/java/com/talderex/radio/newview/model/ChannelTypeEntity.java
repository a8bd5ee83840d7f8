/*
 * Plain holder with a name, an image URL, an image resource id and a string groupId, unlike the
 * int group ids in the channel group models.
 */
package com.talderex.radio.newview.model;

public class ChannelTypeEntity {
    public String name;
    public String imgUrl;
    public int imgResId;
    public String groupId;
}
