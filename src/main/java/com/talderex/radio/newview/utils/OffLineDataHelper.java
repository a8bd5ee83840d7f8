/*
 * Builds the data for the offline-downloads screen from the download manager. It makes one section
 * for offline programmes and one for offline albums, each row carrying total and
 * already-downloaded song counts. It also builds header summaries for red-heart songs and for all
 * songs. getListViewData joins the two sections and skips any that is null, so the result holds
 * zero, one or two entries in programme-then-album order.
 */
package com.talderex.radio.newview.utils;

import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.component.datepicture.DatePictureFactory;
import com.talderex.radio.model.OfflineEntity;
import com.talderex.radio.model.OfflineHeadEntity;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.AlbumCacheHelper;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.Toaster;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OffLineDataHelper {

    /**
     * Taken once when the helper is created; getTotalProgramme and getTotalAlbums instead fetch
     * the manager from the app on each call.
     */
    private DownloaderManagerNew downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();

    public List<OfflineEntity> getListViewData(Context context) {
        List<OfflineEntity> offlineEntities = new ArrayList<>();
        OfflineEntity offlineProgrammeEntity = getProgrammeEntity(context);
        OfflineEntity offlineAlbumEntity = getAlbumEntity();
        if (offlineProgrammeEntity != null) {
            offlineEntities.add(offlineProgrammeEntity);
        }
        if (offlineAlbumEntity != null) {
            offlineEntities.add(offlineAlbumEntity);
        }
        return offlineEntities;
    }

    private OfflineEntity getProgrammeEntity(Context context) {
        List<OfflineEntity.OffLineListItem> offLineListItems = new ArrayList<>();
        List<Programme> programmes = getTotalProgramme();
        if (programmes == null || programmes.isEmpty()) {
            return null;
        }
        OfflineEntity entity = null;

        for (Programme programme : programmes) {
            OfflineEntity.OffLineListItem item = new OfflineEntity.OffLineListItem();
            // Downloaded songs are looked up per programme id; their count becomes
            // alreadyOfflineSongCount while songsCount gives the total.
            List<OfflineSong> alreadyOfflineSongs = ProgrammeCacheHelper.getOfflineSongsByProgrammeId(programme.id);
            item.id = String.valueOf(programme.id);
            // albumId is filled with the programme id, so both id fields hold the same string.
            item.albumId = String.valueOf(programme.id);
            item.title = (programme.title);
            item.offlineSongCount = (programme.songsCount);
            // isEmpty() is called on the result, so the cache lookup must not return null.
            if (!alreadyOfflineSongs.isEmpty() && alreadyOfflineSongs.size() > 0) {
                item.alreadyOfflineSongCount = (alreadyOfflineSongs.size());
            } else {
                item.alreadyOfflineSongCount = (0);
            }
            // 私人歌单用日期图片作封面
            if (programme.type == 1) {
                // A null or empty updatedTime yields 0 from getFormattedTime.
                long date = getFormattedTime(programme.updatedTime);
                // Scale is the pixel size of 32 dp divided by 168, so 96 px gives about 0.571.
                item.userDailyBitmap = DatePictureFactory.getImage(context, date, (float) MiscUtils.changeDpToPixel(32) / 168.0F);
            } else {
                item.picture = (programme.cover);
            }
            offLineListItems.add(item);
        }
        entity = new OfflineEntity();
        entity.listItems = offLineListItems;
        entity.titleType = 0;
        return entity;
    }

    private OfflineEntity getAlbumEntity() {
        List<OfflineEntity.OffLineListItem> offLineListItems = new ArrayList<>();
        List<Album> albums = getTotalAlbums();
        if (albums == null || albums.isEmpty()) {
            return null;
        }
        OfflineEntity entity = null;
        for (Album album : albums) {
            // Album ids are strings parsed to int for the cache lookup, so a non-numeric id throws
            // NumberFormatException and aborts the whole list.
            List<OfflineSong> alreadyOfflineSongs = AlbumCacheHelper.getOfflineSongsByAlbumId(Integer.parseInt(album.id));
            OfflineEntity.OffLineListItem item = new OfflineEntity.OffLineListItem();
            item.id = (album.id);
            item.title = (album.title);
            item.picture = (album.picture);
            item.updateTime = (album.publicTime);
            // The total is the number of comma-separated ids, e.g. "11,12,13" gives 3; a trailing
            // comma adds nothing because split drops trailing empty strings.
            String[] songIds = album.songIds.split(",");
            item.offlineSongCount = (songIds.length);
            item.albumId = (album.id);
            if (album.singers != null) {
                item.singers = (album.singers);
            }
            if (!alreadyOfflineSongs.isEmpty() && alreadyOfflineSongs.size() > 0) {
                item.alreadyOfflineSongCount = (alreadyOfflineSongs.size());
            } else {
                item.alreadyOfflineSongCount = (0);
            }
            offLineListItems.add(item);
        }
        entity = new OfflineEntity();
        entity.listItems = offLineListItems;
        // titleType is 2 for albums and 0 for programmes, which tells the two sections apart.
        entity.titleType = 2;
        return entity;
    }

    public ArrayList<Programme> getTotalProgramme() {
        return FMApp.getFMApp().getDownloaderManagerNew().getOfflineProgrammes();
    }

    public ArrayList<Album> getTotalAlbums() {
        return FMApp.getFMApp().getDownloaderManagerNew().getOfflineAlbums();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default locale; on a parse failure a toast is shown and
     * the current time is returned, because date keeps its new Date() value.
     */
    private long getFormattedTime(String time) {
        if (time == null || time.isEmpty()) return 0L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            Toaster.show("私人歌单，解析服务端时间有误");
        }
        return date.getTime();
    }

    /**
     * Header for red-heart songs: type 2, total is not-yet-downloaded plus downloaded, completed
     * is downloaded, plus the current downloading flag; e.g. 3 pending and 5 done give total 8,
     * completed 5.
     */
    public OfflineHeadEntity getRedHeartSongMsg() {
        List<OfflineSong> unOfflineRedSongs = downloaderManagerNew.getUnOfflineRedSongs();
        List<OfflineSong> offlineRedSongs = downloaderManagerNew.getOfflineRedSongs();
        boolean isDown = downloaderManagerNew.isDownloading();
        int unOfflineSongSize = unOfflineRedSongs.size();
        int completedSongSize = offlineRedSongs.size();
        int allOfflineSongSize = unOfflineRedSongs.size() + offlineRedSongs.size();
        return new OfflineHeadEntity(2, allOfflineSongSize, completedSongSize, isDown);
    }

    /**
     * Same summary over every download with header type 1, and the counts are also logged.
     */
    public OfflineHeadEntity getAllSongMsg() {
        List<?> unUnCompletedSongs = downloaderManagerNew.getUnCompletedSongs();
        List<?> completedSongs = downloaderManagerNew.getCompletedSongs();
        boolean isDown = downloaderManagerNew.isDownloading();
        int unOfflineSongSize = unUnCompletedSongs.size();
        int completedSongSize = completedSongs.size();
        int allOfflineSongSize = unUnCompletedSongs.size() + completedSongs.size();
        OfflineHeadEntity headEntity = new OfflineHeadEntity(1, allOfflineSongSize, completedSongSize, isDown);
        LogUtils.d("getAllSongMsg===>isDownloading===>" + isDown + "====unOfflineSongSize====>" + unOfflineSongSize + "===completedSongSize===>"
                + completedSongSize + "===allOfflineSongSize===>" + allOfflineSongSize);
        return headEntity;
    }
}
