package com.talderex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.activity.TempSongListActivity;
import com.talderex.radio.stub.server.ApiServerStub;
import com.talderex.radio.ui.WelcomeActivity;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.ui.programme.ProgrammeInfoActivity;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.slidingup.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The program's start as a user makes it: the manifest's Application and launcher activity against the API server stand-in, through the
 * privacy consent, the init and the feature guide, to PlayActivity, where the user taps play, the
 * channel's playlist is fetched and its first song plays in MediaPlaybackService; on the Discover tab its mini bar shows
 * and opens the player; then a song list plays and the main screen's player opens its queue. With
 * -Dradio.start.show=true it prints the visible texts of each screen (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    private static final boolean SHOW = Boolean.getBoolean("radio.start.show");

    @After
    public void stop() {
        ApiServerStub.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void startsAndPlaysAChannel() throws Exception {
        ApiServerStub server = ApiServerStub.start(0);
        System.setProperty(FMApi.PROP_HOST, server.getUrl());
        System.setProperty(FMApi.PROP_TRUST_ALL, "true");
        // the host plays any song's audio as an 8 second track
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));

        Application app = RuntimeEnvironment.getApplication();
        // as on a device, a screen that stops and unbinds the player keeps its connection (the host's default drops it)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Jobs.onWifi(app);
        assertTrue(app instanceof FMApp);
        // the launcher, as the manifest names it
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

        // the privacy consent pops up over the splash
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null, 5000);
        PopupWindow consent = shadowOf(app).getLatestPopupWindow();
        show("privacy consent", welcome.getWindow().getDecorView(), consent.getContentView());
        consent.getContentView().findViewById(R.id.tv_agree).performClick();

        // init, then the feature guide (first start) or the splash
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null, 10000);
        show("splash", welcome.getWindow().getDecorView());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());

        // the host makes the service the main screen binds to
        Jobs.bind(app, MediaPlaybackService.class);
        ActivityController<PlayActivity> main = Robolectric.buildActivity(PlayActivity.class, next).setup();
        Activity play = main.get();
        idle(500);
        show("guide", play.findViewById(R.id.fl_guide));
        // the user skips the guide, touching Skip where it lies on the window, and taps play on the channel card
        Jobs.touch(play, play.findViewById(R.id.tv_skip));
        idle(500);
        assertEquals(null, play.findViewById(R.id.tv_skip));
        show("main screen", play.getWindow().getDecorView());
        play.findViewById(R.id.iv_play).performClick();

        waitUntil(() -> ServiceUtils.isPlaying() && ServiceUtils.getTrackName() != null, 20000);
        show("playing", play.getWindow().getDecorView());
        assertTrue(ServiceUtils.isPlaying());
        // the first song of the stand-in's catalogue, fetched as the channel's playlist
        assertEquals("Morning Light", ServiceUtils.getTrackName());
        // the playing song's lyric has room on the card
        View lyric = play.findViewById(R.id.view_lyric);
        assertTrue(lyric.getWidth() > 0 && lyric.getHeight() > 0);
        // a touch on the song's name shows the lyrics, where the artist's name, touched where it lies, opens the
        // artist's page; a touch on the lyrics goes back to the cards
        Jobs.touch(play, play.findViewById(R.id.tv_song_name));
        idle(1000);
        Jobs.touch(play, play.findViewById(R.id.tv_song_artist));
        assertEquals("a0", shadowOf(play).getNextStartedActivity().getStringExtra("artist_id"));
        Jobs.touch(play, lyric);
        idle(1000);

        // on the Discover tab the mini bar lies in the window, laid out at its size again after Jobs.tap's tall layout
        // (the frames that scroll the pager and slide the panel run by hand: the host draws none), and a finger's tap on
        // it slides the player up; then the user closes it and goes back to the channel card
        Jobs.tap(play, tab(play, "Discover"));
        View root = play.getWindow().getDecorView();
        root.requestLayout();
        Jobs.frames(play.findViewById(R.id.viewPager));
        View bar = play.findViewById(R.id.rl_bottom_bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        assertTrue(bar.getHeight() > 0 && at[1] < root.getHeight());
        // it names the channel with its unit once
        assertEquals("Morning Light - Ada Reed | Personal MHz", Jobs.texts(bar));
        Jobs.touch(play, bar);
        SlidingUpPanelLayout panel = ((PlayActivity) play).getSlidingFragment().getSlidingLayout();
        Jobs.frames(panel);
        assertTrue(panel.isPanelExpanded() && play.findViewById(R.id.down_fragment).getTop() == 0);
        panel.collapsePanel();
        Jobs.frames(panel);
        Jobs.tap(play, tab(play, "MHz"));
        Jobs.frames(play.findViewById(R.id.viewPager));

        // the user opens the channel types on the card, opens the Rock group and picks its channel, which its row and
        // its group's row mark as playing, and the mini bar names
        play.findViewById(R.id.tv_channel).performClick();
        idle(1000);
        RecyclerView types = play.findViewById(R.id.rv_channel_type);
        pick(play, types, "Rock");
        pick(play, types, "Rock");
        waitUntil(() -> "Rock".equals(ServiceUtils.getPlayListTitle()) && ServiceUtils.isPlaying(), 20000);
        show("channel picked", play.getWindow().getDecorView());
        Jobs.shown(play);
        for (int i = 0; i < types.getChildCount(); i++) {
            ImageView mark = types.getChildAt(i).findViewById(R.id.iv_play_status);
            assertEquals(Jobs.texts(types.getChildAt(i)).equals("Rock"), mark.isShown() && mark.getDrawable() != null);
        }
        Jobs.tap(play, tab(play, "Discover"));
        Jobs.frames(play.findViewById(R.id.viewPager));
        assertEquals("Morning Light - Ada Reed | Rock MHz", Jobs.texts(bar));

        // a song list opens over the main screen, as the Discover tab's rows open it, and its play button plays it
        SimpleProgramme list = new SimpleProgramme();
        list.id = 1;
        UIUtils.startProgrammeInfo(play, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, list, -1);
        Intent open = shadowOf(play).getNextStartedActivity();
        main.pause();
        Activity page = Robolectric.buildActivity(ProgrammeInfoActivity.class, open).setup().get();
        main.stop();
        waitUntil(() -> Jobs.shown(page).contains("Golden Garden"), 10000);
        page.findViewById(R.id.rl_play_icon).performClick();
        waitUntil(() -> ServiceUtils.isPlaying() && ServiceUtils.getPlayListId() == 1, 10000);
        // on the page laid out by its window, its mini bar, touched where it lies, opens the player and the page's layer
        page.getWindow().getDecorView().requestLayout();
        SlidingUpPanelLayout pagePanel = page.findViewById(R.id.content_layout);
        Jobs.frames(pagePanel);
        Jobs.touch(page, page.findViewById(R.id.rl_bottom_bar));
        Jobs.frames(pagePanel);
        assertTrue(pagePanel.isPanelExpanded() && page.findViewById(R.id.btnLayer).isShown());
        page.finish();
        main.restart().start().resume();
        // back on the main screen, the song list's player opens over it (the frames that slide it run by hand: the host draws none)
        ((PlayActivity) play).getSlidingFragment().expandPanel();
        root.requestLayout();
        Jobs.frames(panel);
        // the window lays it out at its size and draws it; touched where they lie, its buttons pause and play the song
        // and skip to the next
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        // first a finger's drag up on the player shows the song's detail page, and a drag down there brings the player
        // back, the panel staying open
        View pages = play.findViewById(R.id.slide_panel);
        Jobs.drag(play, pages, -800);
        Jobs.frames(pages);
        assertTrue(play.findViewById(R.id.iv_expand_down).isShown());
        Jobs.drag(play, pages, 800);
        Jobs.frames(pages);
        Jobs.touch(play, play.findViewById(R.id.ibPlayOrPause));
        waitUntil(() -> !ServiceUtils.isPlaying(), 10000);
        Jobs.touch(play, play.findViewById(R.id.ibPlayOrPause));
        waitUntil(ServiceUtils::isPlaying, 10000);
        Jobs.touch(play, play.findViewById(R.id.btn_player_next));
        waitUntil(() -> "Quiet Sky".equals(ServiceUtils.getTrackName()), 10000);
        // its more button opens the song's menu; a touch on the empty place after its two entries leaves it open
        Jobs.touch(play, play.findViewById(R.id.btn_more));
        Dialog menu = ShadowDialog.getLatestDialog();
        TextView blank = menu.findViewById(R.id.tvFour);
        assertEquals("", blank.getText().toString());
        Jobs.touch(menu.getWindow(), blank);
        assertTrue(menu.isShowing());
        menu.dismiss();
        // its queue button, which lists the list's songs
        View queueButton = play.findViewById(R.id.btn_player_detail);
        assertTrue(queueButton.isShown());
        Jobs.touch(play, queueButton);
        Intent queueIntent = shadowOf(play).getNextStartedActivity();
        assertEquals(TempSongListActivity.class.getName(), queueIntent.getComponent().getClassName());
        Activity queue = Robolectric.buildActivity(TempSongListActivity.class, queueIntent).setup().get();
        waitUntil(() -> Jobs.shown(queue).equals("Close | Morning Light | Ada Reed | Quiet Sky | Ada Reed | Winter Light | Bo Lin | "
                + "River Train | Bo Lin | Paper Road | Cai Yun | Echo Train | Cai Yun | Neon Heart | Dmitri Vale | Golden Garden | Dmitri Vale"), 10000);
        queue.findViewById(R.id.tv_close).performClick();
        waitUntil(queue::isFinishing, 10000);
    }

    /**
     * Lays the page out and touches, where it lies, the channel list's last row that shows exactly the text (a
     * channel's row follows its group's).
     */
    private static void pick(Activity page, RecyclerView list, String text) {
        Jobs.shown(page);
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (Jobs.texts(list.getChildAt(i)).equals(text)) {
                Jobs.touch(page, list.getChildAt(i));
                idle(500);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The main screen's tab with the title. */
    private static View tab(Activity play, String title) {
        ArrayList<View> found = new ArrayList<>();
        play.findViewById(R.id.csi_indicator).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Refusing the privacy consent closes the app before anything is set up. */
    @Test
    public void refusingConsentLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null, 5000);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_cancel).performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(null, ((FMApp) app).getFmApi());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
    }

    /** Runs the main looper (with its clock) until the condition holds, letting background tasks answer. */
    private static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void show(String screen, View... roots) {
        if (!SHOW) {
            return;
        }
        List<String> texts = new ArrayList<>();
        for (View root : roots) {
            collect(root, texts);
        }
        System.out.println("== " + screen + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
