/*
 * Serializable tag with an id, a name and a picture, so it can be stored or passed as a serialized
 * object.
 */
package com.talderex.radio.newview.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SongListTag implements Serializable {
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String pic;
}
