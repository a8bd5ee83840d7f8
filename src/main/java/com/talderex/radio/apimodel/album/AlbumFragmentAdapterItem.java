/*
 * Pairs an untyped payload with a tag, TYPE_SONG or TYPE_RELATED_ALBUM, so a reader can check the
 * kind before casting.
 */
package com.talderex.radio.apimodel.album;

public class AlbumFragmentAdapterItem {
    public static final int TYPE_SONG = 0;
    public static final int TYPE_RELATED_ALBUM = 1;

    public int type;
    public Object object;  //其实这里可以指定对象类型，而无需一定是个Object类型的

    public AlbumFragmentAdapterItem(int type, Object object) {
        this.type = type;
        this.object = object;
    }
}
