/*
 * Starts album playback through the application's PlaybackListManager. The manager receives a song
 * list, a start position, a Programme built from the album, a listener, the playback list type and
 * the album's ssid. The online entry takes its songs and listener from the caller; the offline
 * entry uses album.offlineSongs and no listener. Both entries go through play, which ignores null
 * or empty song lists.
 */
package com.talderex.radio.ui.fragment.album;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.ui.PlayActivityListener;

import java.util.List;

public class AlbumPlayer {

  /**
   * The manager is fetched from the application once, when the player object is created.
   */
  private PlaybackListManager playbackListManager = FMApp.getFMApp().getPlaybackListManager();

  public void playOnlineAlbum(Album album, int position,
      PlayActivityListener listener,
      List<OfflineSong> offlineSongs) {
    play(album, MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE, position, listener, offlineSongs);
  }

  public void playOfflineAlbum(Album album, int position) {
    if (album == null) {
      return;
    }
    List<OfflineSong> songs = album.offlineSongs;
    if (songs == null || songs.isEmpty()) {
      return;
    }
    play(album, MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE, position, null, songs);
  }

  private void play(Album album, int type, int position,
      PlayActivityListener listener,
      List<OfflineSong> songs) {
    if (songs == null || songs.isEmpty()) {
      return;
    }
    playbackListManager.switchToAlbum(songs, position,
        convertAlbumToProgramme(album), listener, type, album.ssid);
  }

  private Programme convertAlbumToProgramme(Album album) {
    Programme programme = new Programme();
    // album.id must be numeric; the programme's songs are always album.offlineSongs, even when
    // play received a separate list.
    programme.id = Integer.parseInt(album.id);
    programme.title = album.title;
    programme.songs = album.offlineSongs;
    return programme;
  }
}
