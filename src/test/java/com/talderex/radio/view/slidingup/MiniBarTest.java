package com.talderex.radio.view.slidingup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.stub.server.ApiServerStub;
import com.talderex.radio.ui.WelcomeActivity;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.utils.ServiceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** After a fresh start, a channel played from the card shows the mini bar on the Discover tab, and a tap on it opens the player. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MiniBarTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void miniBarShowsOnDiscoverAndOpensThePlayer() throws Exception {
        ApiServerStub server = ApiServerStub.start(0);
        System.setProperty(FMApi.PROP_HOST, server.getUrl());
        System.setProperty(FMApi.PROP_TRUST_ALL, "true");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // the launcher: consent (agree), then the guide and the main screen, as StartTest goes
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Jobs.waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_agree).performClick();
        Jobs.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        ServiceController<MediaPlaybackService> service = Robolectric.buildService(MediaPlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                service.get().onBind(new Intent(app, MediaPlaybackService.class)));
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(welcome).getNextStartedActivity())
                .setup().get();
        idle(500);
        play.findViewById(R.id.tv_skip).performClick();
        idle(500);
        play.findViewById(R.id.iv_play).performClick();
        Jobs.waitUntil(() -> ServiceUtils.isPlaying() && ServiceUtils.getTrackName() != null);

        // the Discover tab (the frames that scroll the pager and slide the panel run by hand: the host draws none), laid
        // out again in the window after Jobs.tap's tall layout
        Jobs.tap(play, findText(play.findViewById(R.id.csi_indicator), "Discover"));
        View root = play.getWindow().getDecorView();
        root.requestLayout();
        frames(play.findViewById(R.id.viewPager));
        // the mini bar lies in the window, and a finger's tap on it slides the player up
        View bar = play.findViewById(R.id.rl_bottom_bar);
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        assertTrue(bar.getHeight() > 0 && at[1] < root.getHeight());
        float x = at[0] + bar.getWidth() / 2f, y = at[1] + bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        SlidingUpPanelLayout panel = play.getSlidingFragment().getSlidingLayout();
        frames(panel);
        assertTrue(panel.isPanelExpanded() && play.findViewById(R.id.down_fragment).getTop() == 0);
    }

    private static void frames(View view) {
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            view.computeScroll();
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
