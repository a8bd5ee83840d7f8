/*
 * Shows one offline section, either a programme song-list group or an album group, through an
 * OffLineBodyView that is created in the constructor. setData stores the entity, hands it to the
 * view and registers this presenter as the listener for album rows, song rows and the "more songs"
 * button. Clicks come back through onClick and itemViewClickListener, which open a detail screen,
 * toggle or start offline album playback, or remove a row. refreshData re-reads cached offline
 * song counts and refreshes or removes rows. setData must run before any click or refreshData
 * call, because those methods read dataEntity.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineEntity;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.AlbumCacheHelper;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.view.OffLineBodyView;
import com.talderex.radio.newview.view.adapter.OfflineAlbumListAdapter;
import com.talderex.radio.newview.view.adapter.OfflineSongListAdapter;
import com.talderex.radio.ui.fragment.album.AlbumPlayer;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.List;

public class OffLineBodyPresenter extends BasePresenter<OfflineEntity> implements View.OnClickListener,
        OfflineAlbumListAdapter.ItemViewClickListener, OfflineSongListAdapter.ItemViewClickListener{
    /**
     * Created by init in the constructor, so it is never null once the presenter exists. Every
     * view operation in this class goes through it.
     */
    OffLineBodyView offLineBodayView;

    public OffLineBodyPresenter(Context context) {
        super(context);
        init();
    }

    public void updatePlayState(int id) {
        offLineBodayView.updatePlayState(id);
    }

    @Override
    public void init() {
        offLineBodayView = new OffLineBodyView(mContext);
    }

    public void setData(OfflineEntity data) {
        dataEntity = data;
        offLineBodayView.setData(dataEntity);
        offLineBodayView.setAlbumListItemViewClickListener(this);
        offLineBodayView.setSongListItemViewClickListener(this);
        offLineBodayView.setMoreSongClickListener(this);
    }

    @Override
    public View getView() {
        return offLineBodayView.getView();
    }

    /**
     * A titleType of 0 selects the song-list title, and any other value selects the album title.
     */
    private String getTitleString() {
        return dataEntity.titleType == 0 ? mContext.getString(R.string.offline_song_list) : mContext.getString(R.string.offline_album);
    }

    @Override
    public void onClick(View v) {
        // Only the "more songs" button is handled, and the view itself loads the extra data.
        if (v.getId() == R.id.tv_more_song) {
            offLineBodayView.getMoreData();
        }
    }

    @Override
    public void itemViewClickListener(View v, int position) {
        // The position indexes dataEntity.listItems, and the same index is passed back to the view
        // for removal.
        switch (v.getId()) {
            case R.id.rel_body:
                OfflineEntity.OffLineListItem item = dataEntity.listItems.get(position);
                // For titleType 0, item.id is parsed as an int programme id, so a non-numeric id
                // throws NumberFormatException. The programme screen opens with the daily offline
                // playback-list type and -1 as its last argument.
                if (dataEntity.titleType == 0) {
                    Programme p = ProgrammeCacheHelper.get(Integer.parseInt(item.id));
                    SimpleProgramme simpleProgramme = new SimpleProgramme(p);
                    UIUtils.startProgrammeInfo((Activity)mContext, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE, simpleProgramme, -1);
                    StaticsUtils.recordEvent(mContext, "OfflineSonglistEntry");
                } else {
                    StaticsUtils.recordEvent(mContext, "OfflineAlbum");
                    UIUtils.startAlbumOfflineActivity((Activity)mContext, item.albumId);
                }
                break;
            case R.id.play_btn:
                // The play button reads albumId rather than id. An id that is not numeric throws
                // here.
                int albumId = Integer.parseInt(dataEntity.listItems.get(position).albumId);
                // If this album is already the offline-album playlist, the button toggles play and
                // pause. Otherwise it starts the album from its first song.
                if (isCurrentPlaying(albumId)) {
                    if (ServiceUtils.isPlaying()) {
                        ServiceUtils.pause();
                    } else {
                        ServiceUtils.play();
                    }
                } else {
                    playAlbum(albumId);
                }
                break;
            case R.id.tv_del:
                offLineBodayView.removeData(position);
                break;
        }
    }

    /**
     * The id and the playback-list type must both match, so an equal id under another list type
     * does not count as playing.
     */
    private boolean isCurrentPlaying(int albumId) {
        return ServiceUtils.getPlayListId() == albumId && ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE;
    }

    /**
     * Does nothing when the album is not cached, has no song ids, or the song lookup returns null.
     * An empty song list returned by the lookup is not filtered out and is still handed to
     * AlbumPlayer.
     */
    private void playAlbum(int albumId) {
        Album album = AlbumCacheHelper.getAlbumById(albumId);
        if (album != null) {
            List<String> songIds = album.getIdListByIdStr();
            if (songIds != null && !songIds.isEmpty()) {
                List<OfflineSong> songs = SongCacheHelper.getOfflineSongsById(songIds);
                if (songs != null) {
                    album.offlineSongs = songs;
                    AlbumPlayer player = new AlbumPlayer();
                    player.playOfflineAlbum(album, 0);
                }
            }
        }
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void loading() {

    }

    /**
     * Unlike getTitleString and the click handler, this method uses titleType 2 to choose the
     * album lookup. Any other value looks up songs by programme id.
     */
    public void refreshData() {
        int itemSize = dataEntity.listItems.size();
        for (int i = 0; i < itemSize; i ++) {
            int id = Integer.parseInt(dataEntity.listItems.get(i).id);
            List<OfflineSong> songs;
            if (dataEntity.titleType == 2) {
                songs = AlbumCacheHelper.getOfflineSongsByAlbumId(id);
            } else {
                songs = ProgrammeCacheHelper.getOfflineSongsByProgrammeId(id);
            }
            // A null result leaves the row untouched. For example, a row stored with 5 songs whose
            // cache now returns 3 gets its count set to 3 and is redrawn, while a return of 0
            // songs removes the row.
            if (songs != null && songs.size() != dataEntity.listItems.get(i).alreadyOfflineSongCount) {
                if (songs.size() == 0) {
                    offLineBodayView.removeData(i);
                } else {
                    dataEntity.listItems.get(i).alreadyOfflineSongCount = songs.size();
                    offLineBodayView.refreshView(i);
                }
            }
        }
    }

}
