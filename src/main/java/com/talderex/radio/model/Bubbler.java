package com.talderex.radio.model;

/**
 * One bubble of a song's comment wall: the text, its id and time, and who wrote it.
 */
public class Bubbler {

    private final String content;
    private final String id;
    private final String time;
    private final BubblerUser user;

    public Bubbler(String content, String id, String time, BubblerUser user) {
        this.content = content;
        this.id = id;
        this.time = time;
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public BubblerUser getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "[Bubbler: id=" + id + ", time=" + time + ", content=" + content + "]";
    }
}
