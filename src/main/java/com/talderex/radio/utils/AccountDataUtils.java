/*
 * Clears stored offline music data in the background. Each public method creates a new
 * SafeAsyncTask and executes it, so every call starts a separate task and returns nothing to the
 * caller. The tasks reset red-heart offline songs, delete the offline shared-song programme,
 * delete personal song-list programmes, or clear the personal MHz store. Each task is guarded so
 * that it does nothing when there is nothing to remove, and their empty exception callbacks let
 * failures end silently.
 */
package com.talderex.radio.utils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerMHz;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;

import java.util.List;

public class AccountDataUtils {

    public void ClearPersonalMHz() {
        new ClearPersonalMHz().execute();
    }

    public void ClearPersonalSongList() {
        new ClearPersonalSongList().execute();
    }

    public void ClearSharedSongs() {
        new ClearMySharedSongs().execute();
    }

    public void ClearRedHeartData() {
        new ClearRedHeartData().execute();
    }

    private class ClearRedHeartData extends SafeAsyncTask<Void> {

        @Override
        public Void call() throws Exception {
            // Resets the red-heart state of every offline song through SongCacheHelper with no
            // check beforehand.
            SongCacheHelper.resetAllRedHeartOfflineSongs();
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
        }

        @Override
        protected void onException(Exception e) {

        }
    }

    private class ClearMySharedSongs extends SafeAsyncTask<Void> {

        @Override
        public Void call() throws Exception {
            // Deletion runs only when hasOfflineShareSongs finds the offline share-song list
            // non-null and non-empty.
            if (hasOfflineShareSongs()) {
                FMApp.getFMApp().getDownloaderManagerNew().deleteMyShareSongProgramme();
            }
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
        }

        @Override
        protected void onException(Exception e) {

        }

        private boolean hasOfflineShareSongs() {
            List<OfflineSong> programmes = FMApp.getFMApp().getDownloaderManagerNew().getOfflineShareSongs();
            if (programmes == null || programmes.isEmpty()) {
                return false;
            }
            return true;
        }

    }

    private class ClearPersonalSongList extends SafeAsyncTask<Void> {

        @Override
        public Void call() throws Exception {
            List<Programme> programmes = FMApp.getFMApp().getDownloaderManagerNew().getOfflineProgrammes();
            if (programmes != null && !programmes.isEmpty()) {
                // Each programme is checked on its own: a list with types 1, 3 and 2 deletes the
                // first and last by id and keeps the type-3 one. A null or empty list deletes
                // nothing.
                for (Programme programme : programmes) {
                    // 只删除 type 为 1 或 2 的离线节目
                    switch (programme.type) {
                        case 1:
                        case 2:
                            FMApp.getFMApp().getDownloaderManagerNew().deleteProgramme(programme.id);
                            break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
        }

        @Override
        protected void onException(Exception e) {

        }
    }

    private class ClearPersonalMHz extends SafeAsyncTask<Void> {

        @Override
        public Void call() throws Exception {
            DownloaderManagerMHz mzDownloadManager = FMApp.getFMApp().getDownloaderManagerMHz();
            // The manager may be null, and clear runs only while offline personal MHz is switched
            // on; otherwise the task finishes with no change.
            if (mzDownloadManager != null && mzDownloadManager.isOpenOfflinePersonalMhz()) {
                mzDownloadManager.clear();
            }
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
        }

        @Override
        protected void onException(Exception e) {

        }
    }
}
