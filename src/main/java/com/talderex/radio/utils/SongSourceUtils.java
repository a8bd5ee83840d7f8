/*
 * Inspects a song's list of alternative play sources: whether any exist, and whether the "qq"
 * entry among them is playable.
 */
package com.talderex.radio.utils;

import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.AllPlaySource;

import java.util.List;

public class SongSourceUtils {

    public static boolean isOtherSources(Songs.Song song) {
        return song != null && song.allPlaySources != null
                && song.allPlaySources.size() != 0;
    }

    public static AllPlaySource getQMSource(Songs.Song song) {
        if (!isOtherSources(song)) {
            return null;
        }

        List<AllPlaySource> sources = song.allPlaySources;
        for (int i = 0; i < sources.size(); i++) {
            AllPlaySource source = sources.get(i);
            // Only the first "qq" entry counts: if it is not playable, the search stops and
            // returns null even when a later "qq" entry is playable.
            if (source != null && !android.text.TextUtils.isEmpty(source.source) && "qq".equals(source.source)) {
                if (source.playable) {
                    return source;
                } else {
                    return null;
                }
            }
        }

        return null;
    }


}
