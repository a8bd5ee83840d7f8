package com.talderex.radio.apimodel.song;

import java.util.List;

/**
 * One group of the song page's list: the song's channel (type 0) or the song lists holding it
 * (type 1).
 */
public class SimpleSongRelateList {
    public int type;
    public int groupId;
    public String groupName;
    public List<RelatedSonglists> programmes;
    public RelatedChannel relatedChannel;
}
