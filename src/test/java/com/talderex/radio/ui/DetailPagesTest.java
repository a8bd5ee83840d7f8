package com.talderex.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.fragment.DailyRecommendFragment;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.presenter.SongListDetailPresenter;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.ui.mediaplay.SchemaHandler;
import com.talderex.radio.ui.programme.ProgrammeInfoActivity;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The album and artist pages, the editors' time line, the plaza (from the Discover tab) and its hot tags, a tag's and a song list's pages, opened as the app
 * opens them, show the server's data; the plaza's load-more adds no list twice.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DetailPagesTest {

    private FragmentActivity host;

    @Before
    public void start() throws Exception {
        Jobs.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void albumLinkShowsItsSongs() throws Exception {
        // the link of a song's release, opened as the main screen opens links
        Songs.Song song = FMApp.getFMApp().getFmApi().getSongById("1000");
        SchemaHandler.getInstance().handleUri(host, Uri.parse("https://douban.fm" + song.release.link), false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Neon Heart"));
        assertTrue(Jobs.shown(page).contains("Quiet Stories | Ada Reed"));
        assertTrue(Jobs.shown(page).contains("Morning Light | Ada Reed | 1 | River Road | Ada Reed | 2 | Neon Heart"));
    }

    @Test
    public void albumLinkWithoutItsSongIdOpensNothing() throws Exception {
        // an album link of the album's id alone, without the "g" and the song id after it
        SchemaHandler.getInstance().handleUri(host, Uri.parse("https://douban.fm/album/2001"), false);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void artistShowsNameIntroAndSongs() throws Exception {
        UIUtils.startArtistActivity(host, false, "a1", 0);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> "Bo Lin".contentEquals(((TextView) page.findViewById(R.id.tv_artist)).getText()));
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Bo Lin plays Jazz."));
        ListView songs = page.findViewById(R.id.lv_songs);
        assertEquals("Winter Light", ((OfflineSong) songs.getItemAtPosition(0)).title);
        // its Related tab: the artist's channel, then the related artists; a touch on one where it lies opens that artist's page
        ArrayList<View> related = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(related, "Related", View.FIND_VIEWS_WITH_TEXT);
        Jobs.touch(page, related.get(0));
        // the pager's scroll and the page's layout at its window's size run in frames (the host draws none)
        page.getWindow().getDecorView().requestLayout();
        Jobs.frames(page.findViewById(R.id.vp_artist));
        View artist = ((RecyclerView) page.findViewById(R.id.rv_artist_similar)).getChildAt(1);
        assertEquals("Ada Reed", Jobs.texts(artist));
        Jobs.touch(page, artist);
        assertEquals("a0", shadowOf(page).getNextStartedActivity().getStringExtra("artist_id"));
    }

    @Test
    public void songListShowsItsSongs() throws Exception {
        // as a pick or a link opens it: the list's id
        SimpleProgramme list = new SimpleProgramme();
        list.id = 1;
        UIUtils.startProgrammeInfo(host, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, list, -1);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("1 | Morning Light | Ada Reed"));
        // the header row above the songs: the list's date, words, title and maker
        String shown = Jobs.shown(page);
        assertTrue(shown, shown.matches("Created [-0-9]+ \\| Rainy Day picks \\| Rainy Day \\| Maker's page \\| .*"
                + "8 \\| Golden Garden \\| Dmitri Vale \\| 删除.*"));
        // the server's times parse: no toast of TimeUtils
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songListShareButtonOpensTheShareDialog() throws Exception {
        // sharing asks a signed-out user to sign in first
        Jobs.signIn(FMApp.getFMApp(), "sharer");
        SimpleProgramme list = new SimpleProgramme();
        list.id = 1;
        UIUtils.startProgrammeInfo(host, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, list, -1);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("1 | Morning Light | Ada Reed"));
        // the action bar's share button, shown once the list's songs are counted
        View share = page.findViewById(R.id.tvOffline);
        assertEquals(View.VISIBLE, share.getVisibility());
        Jobs.tap(page, share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void songListPageLeavesTheDownloadManagerWhenDestroyed() throws Exception {
        SimpleProgramme list = new SimpleProgramme();
        list.id = 1;
        UIUtils.startProgrammeInfo(host, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, list, -1);
        ActivityController<ProgrammeInfoActivity> page = Robolectric.buildActivity(ProgrammeInfoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        Jobs.waitUntil(() -> Jobs.shown(page.get()).contains("1 | Morning Light | Ada Reed"));
        page.pause().stop().destroy();
        List<?> listeners = ReflectionHelpers.getField(FMApp.getFMApp().getDownloaderManagerNew(), "onDataUpdateListenerList");
        for (Object listener : listeners) {
            assertFalse(listener instanceof SongListDetailPresenter);
        }
    }

    @Test
    public void editorsShowTheirLatestSongList() throws Exception {
        UIUtils.startTimeLineEditor(host);
        Activity page = Jobs.open(host);
        // each editor with the song list they published last
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Sunday Slow | 0 | Ellen Park"));
        assertTrue(Jobs.shown(page).contains("Blue Hour | 0 | Jun Mori"));
    }

    @Test
    public void plazaListsTheEditorsSongLists() throws Exception {
        // the way in: the title of the Discover tab's grouped row, which the day's itemType 1 programmes make
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, DailyRecommendFragment.newInstance()).commitNow();
        ArrayList<View> title = new ArrayList<>();
        Jobs.waitUntil(() -> {
            Jobs.shown(host);
            host.getWindow().getDecorView().findViewsWithText(title, host.getString(R.string.song_list_plaza), View.FIND_VIEWS_WITH_TEXT);
            return !title.isEmpty();
        });
        title.get(0).performClick();
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Rainy Day"));
        // its More tag opens the hot tags, each a row
        ArrayList<View> more = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(more, "更多", View.FIND_VIEWS_WITH_TEXT);
        Jobs.tap(page, more.get(0));
        Activity tags = Jobs.open(page);
        Jobs.waitUntil(() -> Jobs.shown(tags).contains("Rock | Jazz | Folk | Electronic"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void plazaLoadsNoListTwice() throws Exception {
        UIUtils.startSonglistPlaza(host);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Rainy Day"));
        RecyclerView lists = page.findViewById(R.id.recyclerView);
        int shown = lists.getAdapter().getItemCount();
        // the page at its window's size; a finger's drag up at the end of the lists asks for more (the first drag
        // brings the end in where the lists overflow the window)
        page.getWindow().getDecorView().requestLayout();
        Jobs.frames(lists);
        Jobs.drag(page, lists, -600);
        Jobs.drag(page, lists, -600);
        // the editor's lists all came on the first page: the answer adds none of them again
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(shown, lists.getAdapter().getItemCount());
    }

    @Test
    public void tagDetailListsSongLists() throws Exception {
        SongListTag tag = new SongListTag();
        tag.id = "1";
        tag.name = "Rock";
        UIUtils.startSongListTagDetailActivity(host, tag);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Night Drive"));
    }
}
