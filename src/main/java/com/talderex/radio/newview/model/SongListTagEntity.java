/*
 * Serializable tag category that holds an id, a name and its tags; serializing it needs each
 * element of tags to be Serializable too, which SongListTag is.
 */
package com.talderex.radio.newview.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class SongListTagEntity implements Serializable {
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public List<SongListTag> tags;
}
