package com.talderex.radio.view.lyric;

/**
 * The song a lyric belongs to: its name (the lyric's title line), its length in milliseconds and
 * whether it is a local file.
 */
public class PlayListItem {

    private final String name;
    private final long duration;
    private final boolean isFile;

    public PlayListItem(String name, long duration, boolean isFile) {
        this.name = name;
        this.duration = duration;
        this.isFile = isFile;
    }

    public String getName() {
        return name;
    }
}
