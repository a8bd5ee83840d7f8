/*
 * Moves offline data held by the downloader manager into newer stores. Saved programmes are
 * fetched again online by id, then cached and queued for download; single songs go to the new
 * downloader manager; red-heart songs are converted to OfflineSong and handed to
 * OfflineRedHeartUtil as one list. migration() loads the database first, passes on each non-empty
 * list, then sets a shared-preference flag. hasMigration() reads that flag, and a failed programme
 * fetch sets it back to false.
 */
package com.talderex.radio.utils;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.model.OfflineHeartSong;
import com.talderex.radio.model.OfflineProgramme;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.fragment.main.redheart.OfflineRedHeartUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DataMigrationUtils {
    /**
     * Built from the runtime class name, so it is this class's fully qualified name.
     */
    private String TAG = getClass().getName();
    /**
     * Preference key shared by three writers and readers: migration() sets it true,
     * GetProgrammeTask.onException sets it false, and hasMigration() reads it.
     */
    private String shared_preference_key_has_migration = "has_migration";

    public void migration() {
        // Runs before the three getters below, which read the downloader manager's lists.
        FMApp.getFMApp().getDownloaderManager().loadDataFromDatabase();

        List<OfflineProgramme> offlineProgrammes = FMApp.getFMApp().getDownloaderManager().getProgrammes();
        // A null or empty list skips its step, so a user with no saved programmes still reaches
        // the flag write below.
        if (offlineProgrammes != null && !offlineProgrammes.isEmpty()) {
            migrationProgramme(offlineProgrammes);
        }

        List<OfflineSong> offlineSingles = FMApp.getFMApp().getDownloaderManager().getDqSongs();
        if (offlineSingles != null && !offlineSingles.isEmpty()) {
            migrationSingleSongs(offlineSingles);
        }

        List<OfflineHeartSong> offlineRedHeartSongs = FMApp.getFMApp().getDownloaderManager().getOfflineHeartSongs();
        if (offlineRedHeartSongs != null && !offlineRedHeartSongs.isEmpty()) {
            for (OfflineHeartSong offlineHeartSong : offlineRedHeartSongs
                    ) {
                // Writes one log line per song, each carrying the list size and that song's title.
                LogUtils.e(TAG, "offlineRedHeartSongs："+offlineRedHeartSongs.size()+":"+offlineHeartSong.title);
            }
            migrationRehHeartSongs(offlineRedHeartSongs);
        }

        //开始迁移
        Toaster.show("开始迁移数据");
        //标记已经迁移过
        SharedPreferenceUtils.putBoolean(FMApp.getFMApp().getApplicationContext(),shared_preference_key_has_migration,true);
    }

    private void migrationProgramme(List<OfflineProgramme> programmes ) {
        if (programmes == null || programmes.isEmpty()){
            return;
        }
        // One GetProgrammeTask is started per entry, so a programme id that appears twice is
        // fetched and written twice.
        for (int i = 0, size = programmes.size(); i < size; i++) {
            getProgrammeAndWrite(programmes.get(i).id);
        }
    }

    private void migrationSingleSongs(List<OfflineSong> songs){
        if (songs == null || songs.isEmpty()){
            return;
        }
        for (int i = 0, size = songs.size(); i < size; i++) {
            // Songs are added one by one in list order, with no check for songs already in the new
            // manager.
            FMApp.getFMApp().getDownloaderManagerNew().addDQSong(songs.get(i));
        }
    }

    private void migrationRehHeartSongs(List<OfflineHeartSong> redHeartSongs){
        if (redHeartSongs == null || redHeartSongs.isEmpty()){
            return;
        }
        List<OfflineSong>  songs = new ArrayList<>();
        for (int i = 0, size = redHeartSongs.size(); i < size; i++) {
            LogUtils.e(TAG,"red heart song:"+ redHeartSongs.toString());
            // Each heart song is wrapped by the OfflineSong constructor, and the whole list is
            // handed over in a single call afterwards.
            songs.add(new OfflineSong(redHeartSongs.get(i)));
        }
        OfflineRedHeartUtil.offlineRedHeartSongs(songs);
    }

    private void getProgrammeAndWrite(int programmeId){
        new GetProgrammeTask(programmeId).execute();
    }

    /**
     * On success the programme is cached and its songs are queued for download. A null result adds
     * nothing. A failure clears the migration flag, so migration runs again later.
     */
    private class GetProgrammeTask extends SafeAsyncTask<Programme> {

        /**
         * Id of the programme to fetch; it is also logged when the fetch fails.
         */
        private int programmeId;

        public GetProgrammeTask(int programmeId) {
            this.programmeId = programmeId;
        }

        @Override
        public Programme call() throws Exception {
            // The network fetch happens here; any ApiError or IOException it throws goes to
            // onException instead of onSuccess.
            return getOnLineProgramme();
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        protected void onSuccess(Programme programme) throws Exception {
            if (programme != null) {
                ProgrammeCacheHelper.insertOrUpdateCache(programme, false);
                FMApp.getFMApp().getDownloaderManagerNew().addSongListToDownloadTask(programme);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            LogUtils.e(TAG, "programme migration failed:" + programmeId + ":" + e);
            SharedPreferenceUtils.putBoolean(FMApp.getFMApp().getApplicationContext(),shared_preference_key_has_migration,false);
        }

        @Override
        protected void onFinally() throws RuntimeException {
        }

        private Programme getOnLineProgramme() throws ApiError, IOException {
            // The bitrate comes from the quality manager's current online setting, so the fetched
            // detail matches the quality now in use rather than any quality stored with the old
            // download.
            int kbps = FMApp.getFMApp().getQualityManager().getOnlineKbps();
            return ApiUtils.getProgrammeDetail(programmeId, kbps);
        }
    }

    /**
     * Returns false when the key has never been written, so a fresh install reports that no
     * migration has happened.
     */
    public boolean hasMigration(){
        return SharedPreferenceUtils.getBoolean(FMApp.getFMApp().getApplicationContext(),shared_preference_key_has_migration,false);
    }
}
