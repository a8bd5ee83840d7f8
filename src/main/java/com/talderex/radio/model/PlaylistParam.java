package com.talderex.radio.model;

/**
 * The arguments of one playlist request: the operation type ("n" new list, "e" song ended,
 * "s" skip, "b" ban, ...), the current song and channel, how long the song played (pt, seconds),
 * the previous and the current bit rate, the formats and start song asked for, the current song's
 * partner source, and the list kind the server last answered ("session" lists are kept while
 * skipping).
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
