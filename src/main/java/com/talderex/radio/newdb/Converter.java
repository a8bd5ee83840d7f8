/*
 * Converts lists between the API song model and the offline song model, and maps singers to
 * similar-artist entries. Each method builds and returns a new list, which is empty when the input
 * is null or empty.
 */
package com.talderex.radio.newdb;

import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.model.OfflineSong;

import java.util.ArrayList;
import java.util.List;

public class Converter {

    /**
     * Each offline song is added as it is, since an OfflineSong can be used as a Songs.Song, so
     * the returned list holds the same objects as the input.
     */
    public static List<Songs.Song> convertOfflineSongListToSongList(List<OfflineSong> offlineSongs) {
        List<Songs.Song> result = new ArrayList<>();
        if (offlineSongs != null && !offlineSongs.isEmpty()) {
            for (OfflineSong song : offlineSongs) {
                result.add(song);
            }
        }
        return result;
    }

    public static List<OfflineSong> convertSongListToOfflineSongList(List<Songs.Song> songs) {
        List<OfflineSong> result = new ArrayList<>();
        if (songs != null && !songs.isEmpty()) {
            for (Songs.Song song : songs) {
                // Each API song becomes a new OfflineSong constructed from it, so the result holds
                // objects that are separate from the input elements.
                OfflineSong offlineSong = new OfflineSong(song);
                result.add(offlineSong);
            }
        }
        return result;
    }

    /**
     * Only id, avatar and name are set on each new SimilarArtists; a null element in the list
     * would throw on the field read.
     */
    public static List<SimilarArtists> convertSingersToSimilarArtists(List<Singer> singers) {
        List<SimilarArtists> similarArtists = new ArrayList<>();
        if (singers != null && !singers.isEmpty()) {
            for (Singer singer : singers) {
                SimilarArtists artists = new SimilarArtists();
                artists.setId(singer.id);
                artists.setAvatar(singer.avatar);
                artists.setNameUsual(singer.name);
                similarArtists.add(artists);
            }
        }
        return similarArtists;
    }

    /**
     * Applies the same three-field mapping as the method above, one new SimilarArtists per singer,
     * keeping the input order.
     */
    public static List<SimilarArtists> convertSingerToSimilarArtists(List<Singer> dbSingers) {
        List<SimilarArtists> artists = new ArrayList<>();
        if (dbSingers != null && !dbSingers.isEmpty()) {
            for (Singer singer : dbSingers) {
                SimilarArtists artist = new SimilarArtists();
                artist.setId(singer.id);
                artist.setAvatar(singer.avatar);
                artist.setNameUsual(singer.name);
                artists.add(artist);
            }
        }
        return artists;
    }
}
