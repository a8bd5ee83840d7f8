package com.talderex.radio.mediaplayer;

/**
 * The arguments of one channel playlist request (FMApi.getPlaylist): the operation (n new, s skip,
 * e end, p playing, r rate, u unrate, b ban), the song it is about and its play position, the
 * channel, the bit rates and the partner source. kind is the kind of playlist the server answered
 * with last ("session" for a personal session).
 */
public class PlaylistParam {
    public String type;
    public String sid;
    public int cid;
    public float pt;
    public int pb;
    public int kbps;
    public String formats;
    public String start;
    public String partnerSource;
    public String kind;
}
