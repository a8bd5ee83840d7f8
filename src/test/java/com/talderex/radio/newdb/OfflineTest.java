package com.talderex.radio.newdb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.database.RadioDB;
import com.talderex.radio.model.OfflineEntity;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.view.OffLineBodyView;
import com.talderex.radio.ui.fragment.local.LocalSong;
import com.talderex.radio.ui.programme.SelectSongsPresenterHelper;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An album taken offline is queued song by song, and the offline page counts its songs as being taken offline; songs
 * removed on the offline batch screen leave the shown list only on the main thread; a song
 * cache of the first database version opens upgraded, its songs in the search table; a local song the server matched
 * is stored; a collapsed offline section still shows three rows once one of five is deleted.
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
    public void removedOfflineSongsLeaveTheListOnTheMainThread() throws Exception {
        FMApp app = Jobs.start();
        // two songs offline, as a finished download leaves them
        List<OfflineSong> songs = Converter.convertSongListToOfflineSongList(app.getFmApi().getAlbumInfo("2001").songList).subList(0, 2);
        for (OfflineSong song : songs) {
            song.state = 4;
            song.songType = SongCacheHelper.IS_PROGRAMME_SONG;
        }
        SongCacheHelper.insertMultiIfNotExist(songs);
        // as the offline page's batch button opens its screen
        BatchParams params = new BatchParams();
        params.listId = "no_need_list_id";
        params.songIds = new ArrayList<>();
        params.type = SelectSongsPresenterHelper.OFFLINE_BATCH_OPERATION;
        params.isUserMake = true;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIUtils.startSelectSongsActivity(host, params);
        Activity page = Jobs.open(host);
        RecyclerView rows = page.findViewById(R.id.rv_list);
        // songs other tests left offline in the shared database are listed too
        Jobs.waitUntil(() -> rows.getAdapter().getItemCount() >= 2);
        int listed = rows.getAdapter().getItemCount();
        page.findViewById(R.id.llSelectAll).performClick();
        page.findViewById(R.id.tv_remove_songs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the database busy for a while, so the removal's thread waits in it
        com.tencent.wcdb.database.SQLiteDatabase db = FMDatabase.getInstance(app).getWritableDatabase();
        db.beginTransaction();
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            // the list keeps its rows until the main thread takes the result
            assertEquals(listed, rows.getAdapter().getItemCount());
        } finally {
            db.endTransaction();
        }
        // nothing left, so the screen closes
        Jobs.waitUntil(page::isFinishing);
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
}
