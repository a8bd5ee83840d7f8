/*
 * Adapts an album to the PlayList interface. Title and songList come from Album, while callers set
 * srcType and srcId.
 */
package com.talderex.radio.model.cosmos;

import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.model.cosmos.audio.PlayList;

import java.util.List;

public class CosmosAlbum extends Album implements PlayList {

    public String cover;

    public String srcType;

    public String srcId;

    @Override
    public String getPlayListTitle() {
        return title;
    }

    /**
     * Parses the album's string id, so "123" becomes 123. A null or non-numeric id throws
     * NumberFormatException.
     */
    @Override
    public int getPlayListId() {
        return Integer.parseInt(id);
    }

    @Override
    public String getSrcType() {
        return srcType;
    }

    @Override
    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public void setSrcType(String srcType) {
        this.srcType = srcType;
    }

    @Override
    public List<Songs.Song> getPlayListSongs() {
        // Returns the album's own songList, not a copy.
        return songList;
    }

    /**
     * Fixed type code 17, the same for every instance.
     */
    @Override
    public int getPlayListType() {
        return 17;
    }

}
