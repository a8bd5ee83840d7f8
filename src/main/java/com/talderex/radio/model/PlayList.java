package com.talderex.radio.model;

import com.talderex.radio.apimodel.Songs;

/**
 * A play list descriptor, which describes a list of music's attribute
 * including channel type, id, songs and title, cover, creator...
 */
public class PlayList implements Cloneable {

    /**
     * id, pos and updateTime default to -1, not 0.
     */
    public int type = 0;
    public int id = -1;
    public int differSimilarType = 18;
    public int pos = -1;
    public long updateTime = -1;
    public boolean canCollected = false;
    public boolean isCollected = false;
    public String title = null;
    public String cover = null;
    public String creator = null;
    public Songs.Song[] songs = null;
    public String startUrl = null;
    public String brandBackgroundLeft = null;
    public String brandBackgroundRight = null;
    public String brandLogo = null;
    public String albumSsid = null;

    /**
     * Shallow copy: the songs array is shared, so changing an element through one copy shows in
     * the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
