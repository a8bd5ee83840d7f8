package com.talderex.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.component.dialog.MenuDialog;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.utils.PlayListManager;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartSongsManager;
import com.talderex.radio.ui.programme.BatchOperateAddActivity;
import com.talderex.radio.ui.programme.SelectSongsActivity;
import com.talderex.radio.ui.programme.SelectSongsListActivity;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The red-heart page (its rows with the playing GIF, its search), and the red-heart source of adding songs to a list, list the songs the user liked on the server;
 * a row's menu removes its red heart (and opens the song's page, whose red heart likes it and whose add-to-list action opens the lists), and each source of adding songs opens its picker.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RedHeartTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void showsTheLikedSongs() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        app.getFmApi().likeSong("1001");
        app.getFmApi().likeSong("1002");

        Activity page = Robolectric.buildActivity(RedHeartActivity.class).setup().get();
        Jobs.waitUntil(() -> titles(page).size() == 2);
        assertEquals(List.of("River Road", "Neon Heart"), titles(page));

        // the playing row's state view holds the GIF that RedHeartAdapter starts and stops
        ListView list = page.findViewById(R.id.lvSongs);
        ImageView state = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.giv_state);
        assertTrue(state.getDrawable() instanceof GifDrawable);

        // the page's search field opens the search (its table is filled at a start, here the next one); on the
        // 1080x1920 window a query typed into the field lists the song below it, and Cancel closes the search
        SongCacheHelper.initSongCacheSearchTable();
        Jobs.touch(page, page.findViewById(R.id.etSearchView));
        Activity search = Jobs.open(page);
        // one touch opens one search
        assertNull(shadowOf(page).getNextStartedActivity());
        TextView field = search.findViewById(R.id.etSearchView);
        Jobs.touch(search, field);
        field.onCreateInputConnection(new EditorInfo()).commitText("river", 1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) search.findViewById(R.id.rv_list)).getChildAt(0);
        int[] at = new int[2], rowAt = new int[2];
        field.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        assertTrue(field.getHeight() > 0 && rowAt[1] >= at[1] + field.getHeight() && rowAt[1] < 1920);
        assertTrue(Jobs.texts(row).startsWith("River Road"));
        Jobs.touch(search, search.findViewById(R.id.tv_cancel));
        assertTrue(search.isFinishing());

        // a row's more button, touched where it lies, opens its menu; "Remove the red heart" there unlikes the song
        Jobs.touch(page, list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ivMore));
        Dialog menu = ShadowDialog.getLatestDialog();
        ArrayList<View> remove = new ArrayList<>();
        menu.getWindow().getDecorView().findViewsWithText(remove, "Remove the red heart", View.FIND_VIEWS_WITH_TEXT);
        Jobs.touch(menu.getWindow(), remove.get(0));
        Jobs.waitUntil(() -> liked(app).equals(List.of("1002")));

        // the row's menu opens the song's page ("单曲信息"); its red heart, touched where the page's window lays it out,
        // likes the song again
        Jobs.touch(page, list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ivMore));
        ArrayList<View> info = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(info, "单曲信息", View.FIND_VIEWS_WITH_TEXT);
        Jobs.touch(ShadowDialog.getLatestDialog().getWindow(), info.get(0));
        Activity song = Jobs.open(page);
        Jobs.waitUntil(() -> Jobs.texts(song.getWindow().getDecorView()).contains("River Road"));
        Jobs.touch(song, song.findViewById(R.id.rlRedHraet));
        Jobs.waitUntil(() -> liked(app).contains("1001"));
        // and its add-to-list action opens the song lists to add it to
        Jobs.touch(song, song.findViewById(R.id.rlAddToSongList));
        assertEquals(BatchOperateAddActivity.class.getName(), shadowOf(song).getNextStartedActivity().getComponent().getClassName());
        // its lyric button, touched where it lies, opens the lyric layer
        Jobs.touch(song, song.findViewById(R.id.tv_collect));
        assertTrue(song.findViewById(R.id.view_lyric).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void addSongsOffersTheLikedSongs() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        app.getFmApi().likeSong("1000");
        // as the main screen does at the start (and the login screen after signing in), here after the main screen
        // was closed once in this process (PlayActivity.onDestroy); the sync ends with the manager's event 222
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RedHeartSongsManager manager = RedHeartSongsManager.Companion.getInstance();
        manager.destroy();
        SyncListener listener = new SyncListener();
        FMBus.getInstance().register(listener);
        manager.initSongs(host);
        Jobs.waitUntil(listener.synced::get);
        FMBus.getInstance().unregister(listener);
        UIUtils.startAddSongToSongList(host, "1", new ArrayList<>());
        Activity add = Jobs.open(host);
        // each source, named with its count and touched where it lies, opens its picker
        assertEquals("Red-heart songs | 1 songs", Jobs.texts(add.findViewById(R.id.shadow_love_music_view)));
        int[] sources = {R.id.shadow_my_history_view, R.id.shadow_my_fav_view, R.id.shadow_my_make_view};
        Class<?>[] pickers = {SelectSongsActivity.class, SelectSongsListActivity.class, SelectSongsListActivity.class};
        for (int i = 0; i < sources.length; i++) {
            Jobs.touch(add, add.findViewById(sources[i]));
            assertEquals(pickers[i].getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        }
        Jobs.touch(add, add.findViewById(R.id.shadow_love_music_view));
        Activity pick = Jobs.open(add);
        Jobs.waitUntil(() -> Jobs.shown(pick).contains("Morning Light | Ada Reed"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void playNextTwiceListsTheSongOnce() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        app.getFmApi().likeSong("1001");
        Activity page = Robolectric.buildActivity(RedHeartActivity.class).setup().get();
        Jobs.waitUntil(() -> titles(page).size() == 1);
        // with nothing playing, the row's menu entry "play next", chosen twice, lists the song once
        ListView list = page.findViewById(R.id.lvSongs);
        for (int i = 0; i < 2; i++) {
            Jobs.touch(page, list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ivMore));
            ArrayList<View> next = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(next, "下一首播放", View.FIND_VIEWS_WITH_TEXT);
            Jobs.touch(ShadowDialog.getLatestDialog().getWindow(), next.get(0));
        }
        assertEquals(1, PlayListManager.getInstance().getSongList().stream().filter(song -> "1001".equals(song.sid)).count());
    }

    @Test
    public void collectEntriesAreLabelledByTheirAction() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MenuDialog menu = new MenuDialog(host, List.of(MenuDialog.MENU_COLLECT, MenuDialog.MENU_UN_COLLECT));
        menu.show();
        assertTrue(Jobs.texts(menu.getWindow().getDecorView()).startsWith("收藏 | 取消收藏"));
    }

    /** Hears the manager's event 222, posted once a sync has stored the fetched songs. */
    public static class SyncListener {
        final AtomicBoolean synced = new AtomicBoolean();

        public void onEvent(FMBus.BusEvent event) {
            synced.compareAndSet(false, event.eventId == FMBus.BUS_ID_UPDATE_RED_HEART_SONGS);
        }
    }

    /** The ids of the songs the user likes, as the server holds them. */
    private static List<String> liked(FMApp app) {
        List<String> ids = new ArrayList<>();
        try {
            app.getFmApi().getRedHeartSongIds().songs.forEach(song -> ids.add(song.sid));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return ids;
    }

    private static List<String> titles(Activity page) {
        List<String> titles = new ArrayList<>();
        ListView list = page.findViewById(R.id.lvSongs);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof OfflineSong) {
                titles.add(((OfflineSong) list.getItemAtPosition(i)).title);
            }
        }
        return titles;
    }
}
