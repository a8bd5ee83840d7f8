/*
 * Plain Gson container that pairs a list of albums with a list of SimpleProgrammes groups. It is
 * not parcelable and only adds a readable toString.
 */
package com.talderex.radio.apimodel;

import com.talderex.radio.apimodel.album.SimpleAlbum;
import com.google.gson.annotations.Expose;

import java.util.List;

public class SimpleProgrammesAndAlbums {

    @Expose
    public List<SimpleAlbum> albums;

    @Expose
    public List<SimpleProgrammes> songlists;

    @Override
    public String toString() {
        return "SimpleProgrammesAndAlbums{" +
                "albums=" + albums +
                ", songlists=" + songlists +
                "}";
    }
}
