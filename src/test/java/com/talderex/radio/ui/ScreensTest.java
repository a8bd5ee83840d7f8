package com.talderex.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.ui.fragment.myspin.AnnouncementService;
import com.talderex.radio.ui.mediaplay.PlayerFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** An album plays under the player panel and its queue lists its songs and closes; the song-list editor, the sort screen, the car mode's search and the guide open from their starters with their action bars and pages; a page opened while the player runs binds to it; the song list's player, its view made again, still hears the player. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScreensTest {

    private FragmentActivity host;

    @Before
    public void start() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void anAlbumPlaysAndItsQueueOpens() throws Exception {
        FMApp app = FMApp.getFMApp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        Jobs.bind(app, MediaPlaybackService.class);
        // the main screen binds the player service, as PlayActivity does
        ServiceUtils.bindToService(host, null);
        Jobs.waitUntil(() -> ServiceUtils.getPlaybackService() != null);
        UIUtils.startAlbumActivity(host, "2000", "a0", 0);
        Activity album = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(album).contains("Neon Heart"));
        album.findViewById(R.id.rl_play_icon).performClick();
        // the player panel lays out with the playing song and its times
        Jobs.waitUntil(() -> ServiceUtils.isPlaying() && Jobs.shown(album).contains("00:08 | Morning Light | Ada Reed"));
        album.findViewById(R.id.btn_player_detail).performClick();
        Activity queue = Jobs.open(album);
        // a row for each of the album's songs
        Jobs.waitUntil(() -> Jobs.shown(queue).contains("Morning Light | Ada Reed | River Road | Ada Reed | Neon Heart"));
        // Close slides the page away and ends it
        queue.findViewById(R.id.tv_close).performClick();
        Jobs.waitUntil(queue::isFinishing);
    }

    @Test
    public void editorAndSortScreensOpen() throws Exception {
        UIUtils.startMakeProgrammertActivity(host);
        Activity editor = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(editor).startsWith("New song list | OK"));
        SimpleProgramme list = new SimpleProgramme();
        list.id = 1;
        list.title = "Rainy Day";
        UIUtils.startSongListBatchOperateActivity(host, new ArrayList<>(List.of(list)), true);
        Activity sort = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(sort).startsWith("My song lists | Done | Rainy Day"));
    }

    @Test
    public void carModeSearchListsItsResults() throws Exception {
        FMApp app = FMApp.getFMApp();
        Jobs.bind(app, MediaPlaybackService.class);
        Jobs.bind(app, AnnouncementService.class);
        UIUtils.startMySpinSdkActivity(host, false);
        Activity car = Jobs.open(host);
        car.findViewById(R.id.tvSearch).performClick();
        Jobs.waitUntil(() -> car.findViewById(R.id.etInput) != null);
        // the head unit's keyboard ends the query with Enter
        ((TextView) car.findViewById(R.id.etInput)).setText("Rock\n");
        Jobs.waitUntil(() -> Jobs.shown(car).endsWith("| Back | Rock"));
    }

    @Test
    public void aPageOpenedWhileThePlayerRunsBindsToIt() throws Exception {
        FMApp app = FMApp.getFMApp();
        // the player service runs, as the main screen left it
        Jobs.bind(app, MediaPlaybackService.class);
        int bound = shadowOf(app).getBoundServiceConnections().size();
        UIUtils.startAlbumActivity(host, "2000", "a0", 0);
        Jobs.open(host);
        // the album page binds to it, so its fragments hear that it is connected
        assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void playerWithItsViewMadeAgainHearsThePlayer() throws Exception {
        UIUtils.startAlbumActivity(host, "2000", "a0", 0);
        FragmentActivity album = (FragmentActivity) Jobs.open(host);
        // the song list's player in the page's player panel, where the panel puts it for a playing list
        FragmentManager fragments = album.getSupportFragmentManager().findFragmentById(R.id.rlContainer)
                .getChildFragmentManager();
        PlayerFragment player = PlayerFragment.newInstance(0);
        fragments.beginTransaction().replace(R.id.fl_player, player).commitNow();
        // its view is taken down and made again while the fragment stays, as a detach and attach do
        fragments.beginTransaction().detach(player).commitNow();
        fragments.beginTransaction().attach(player).commitNow();
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAYER_START));
        // the play button shows the song playing
        assertEquals(View.GONE, player.getView().findViewById(R.id.v_pause).getVisibility());
        fragments.beginTransaction().remove(player).commitNow();
    }

    @Test
    public void guideOpens() throws Exception {
        UIUtils.startGuideActivity(host, false);
        Activity guide = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(guide).contains("Skip"));
    }
}
