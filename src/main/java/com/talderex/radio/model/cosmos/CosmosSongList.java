/*
 * Adds a source type and id to a SongListDetail so it can serve as a PlayList. Id and songs come
 * from the parent class, while the type is fixed at 22.
 */
package com.talderex.radio.model.cosmos;

import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.cosmos.audio.PlayList;
import com.talderex.radio.model.cosmos.audio.SongListDetail;

import java.util.List;

public class CosmosSongList extends SongListDetail implements PlayList {

    public String srcId;
    public String srcType;

    @Override
    public int getPlayListId() {
        // Delegates to SongListDetail unchanged.
        return super.getPlayListId();
    }

    @Override
    public String getSrcType() {
        return srcType;
    }

    @Override
    public String getSrcId() {
        return srcId;
    }

    @Override
    public void setSrcId(String srcId) {
        // Overrides a setter declared in a parent type and only stores the value.
        this.srcId = srcId;
    }

    @Override
    public void setSrcType(String srcType) {
        this.srcType = srcType;
    }

    @Override
    public List<Songs.Song> getPlayListSongs() {
        return super.getPlayListSongs();
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints only the two source fields, not the parent's list data.
        sb.append("CosmosSongList{");
        sb.append(", srcId=").append(srcId);
        sb.append(", srcType=").append(srcType);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public int getPlayListType() {
        return 22;
    }
}
