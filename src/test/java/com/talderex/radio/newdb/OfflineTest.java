package com.talderex.radio.newdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.fm.model.Songs;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.database.RadioDB;
import com.talderex.radio.model.OfflineEntity;
import com.talderex.radio.model.SongInfo;
import com.talderex.radio.newview.view.OffLineBodyView;
import com.talderex.radio.offline.OfflineDownloadRunnable;
import com.talderex.radio.offline.download.DownloadDB;
import com.talderex.radio.offline.download.DownloadInfo;
import com.talderex.radio.offline.download.DownloadState;
import com.talderex.radio.ui.fragment.local.LocalSong;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An album taken offline is queued song by song, and the offline page counts its songs as being taken offline; a song
 * cache of the first database version opens upgraded, its songs in the search table; a local song the server matched
 * is stored; a collapsed offline section still shows three rows once one of five is deleted; the older offline
 * manager's download thread ends once its song is done; the download records are picked out by their state.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfflineTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void albumTakenOfflineIsQueued() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        // as the album page's offline button does
        Album album = app.getFmApi().getAlbumInfo("2000ga0");
        album.offlineSongs = Converter.convertSongListToOfflineSongList(album.songList);
        app.getDownloaderManagerNew().addAlbumToDownloadTask(album);
        Jobs.waitUntil(() -> app.getDownloaderManagerNew().getUnCompletedSongs().size() == 3);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIUtils.startMyOfflineActivity(host, false, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("正在离线3首"));
    }

    @Test
    public void cacheOfTheFirstVersionOpensWithItsSongsSearchable() {
        Context context = RuntimeEnvironment.getApplication();
        context.deleteDatabase(FMDatabase.DATABASE_NAME);
        // a song cache left by the first version of the database
        android.database.sqlite.SQLiteDatabase old = context.openOrCreateDatabase(FMDatabase.DATABASE_NAME, 0, null);
        old.execSQL("CREATE TABLE SongCache (sid INTEGER PRIMARY KEY NOT NULL, like TEXT NOT NULL, title TEXT NOT NULL, artist TEXT NOT NULL)");
        old.execSQL("INSERT INTO SongCache (sid, like, title, artist) VALUES (1001, '1', 'Rainy Day', 'Ellen Park')");
        old.setVersion(1);
        old.close();

        try (Cursor found = new FMDatabase(context).getWritableDatabase()
                .rawQuery("SELECT sid FROM SongCacheSearch WHERE SongCacheSearch MATCH 'Rainy'", null)) {
            assertEquals(1, found.getCount());
        }
    }

    @Test
    public void localSongMatchedByTheServerIsStored() {
        LocalSong song = new LocalSong();
        song.sid = "1001";
        song.title = "Rainy Day";
        song.url = "content://media/external/audio/media/7";
        RadioDB db = new RadioDB(RuntimeEnvironment.getApplication());
        assertEquals(1, db.insertMatchedSongs(Collections.singletonList(song)));
        assertEquals("Rainy Day", db.getMatchedSongs().get(0).title);
    }

    @Test
    public void downloadThreadEndsOnceItsSongIsDone() throws Exception {
        Context context = Jobs.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Songs.Song song = new Songs.Song();
        song.sid = "1001";
        // the song's file is in the cache folder already, as a download left it
        try (FileOutputStream file = new FileOutputStream(new File(context.getCacheDir(), "1001"))) {
            file.write(new byte[64]);
        }
        OfflineDownloadRunnable download = new OfflineDownloadRunnable(context, new SongInfo(song), "1", SongInfo::getSongId);
        download.setCacheDir(context.getCacheDir());
        // as the offline manager runs each download: a thread of its own
        Thread thread = new Thread(download);
        thread.start();
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void finishedDownloadIsNotAmongTheUnfinished() {
        DownloadDB db = new DownloadDB(RuntimeEnvironment.getApplication());
        db.insert(download("http://127.0.0.1/audio/done.mp3", DownloadState.SUCCESS));
        db.insert(download("http://127.0.0.1/audio/half.mp3", DownloadState.PAUSED));
        List<String> unfinished = new ArrayList<>();
        for (DownloadInfo info : db.getUnFinished()) {
            unfinished.add(info.mUrl);
        }
        assertFalse(unfinished.contains("http://127.0.0.1/audio/done.mp3"));
        assertTrue(unfinished.contains("http://127.0.0.1/audio/half.mp3"));
    }

    @Test
    public void downloadsAreFoundAndDeletedByTheirState() {
        DownloadDB db = new DownloadDB(RuntimeEnvironment.getApplication());
        db.insert(download("http://127.0.0.1/audio/lost.mp3", DownloadState.FAILED));
        List<String> failed = new ArrayList<>();
        for (DownloadInfo info : db.getByState(DownloadState.FAILED.value())) {
            failed.add(info.mUrl);
        }
        assertTrue(failed.contains("http://127.0.0.1/audio/lost.mp3"));
        assertTrue(db.deleteByState(DownloadState.FAILED.value()));
        assertNull(db.getByUrl("http://127.0.0.1/audio/lost.mp3"));
    }

    @Test
    public void deletingOneOfFiveCollapsedAlbumsKeepsThreeRows() throws Exception {
        assertEquals(3, rowsLeftByDeletingTheFirst(2, 5));
    }

    @Test
    public void deletingOneOfFiveCollapsedSongListsKeepsThreeRows() throws Exception {
        assertEquals(3, rowsLeftByDeletingTheFirst(0, 5));
    }

    /** The rows an offline section of the given title type and size, shown collapsed, lists once its first is deleted. */
    private static int rowsLeftByDeletingTheFirst(int titleType, int rows) throws Exception {
        Jobs.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OfflineEntity entity = new OfflineEntity();
        entity.titleType = titleType;
        entity.listItems = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            OfflineEntity.OffLineListItem item = new OfflineEntity.OffLineListItem();
            item.id = item.albumId = String.valueOf(900 + i);
            item.title = "List " + i;
            entity.listItems.add(item);
        }
        OffLineBodyView body = new OffLineBodyView(host);
        body.setData(entity);
        host.setContentView(body.getView());
        Jobs.waitUntil(() -> Jobs.shown(host).contains("List 0"));
        body.removeData(0);
        Jobs.waitUntil(() -> !Jobs.shown(host).contains("List 0"));
        return body.recyclerView.getAdapter().getItemCount();
    }

    /** A download record of the given address in the given state. */
    private static DownloadInfo download(String url, DownloadState state) {
        DownloadInfo info = new DownloadInfo();
        info.mUrl = url;
        info.mState = state;
        return info;
    }
}
