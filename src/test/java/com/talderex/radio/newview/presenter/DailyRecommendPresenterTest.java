/*
 * Each test points the app-wide FMApi at a host through system properties, rebuilds the app's
 * managers and API, and creates a DailyRecommendPresenter whose init begins the first load.
 * Results arrive asynchronously, so await keeps running the main looper until a condition holds.
 * Failure cases use loopback port 1 as the host, then either switch the live FMApi to a started
 * ApiServerStub with setHost or leave it failing. Playback checks go through ShadowMediaPlayer,
 * which records or fails the data sources it is handed.
 */
package com.talderex.radio.newview.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.newview.model.FindEntity;
import com.talderex.radio.newview.model.RecommendProgrammeEntity;
import com.talderex.radio.newview.view.DailyRecommendView;
import com.talderex.radio.newview.view.adapter.DailyRecAdapter;
import com.talderex.radio.stub.server.ApiServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

/** The find tab loads the day's song lists (its pick and a grouped row) through its presenter from the API server (stand-in), a day back at each load-more; a failed first load offers a retry; the pick's play plays its audition. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FMApp.class)
public class DailyRecommendPresenterTest {
    @After
    public void stop() {
        // Stops the server and clears both properties so the next test's start sets them from
        // scratch.
        ApiServerStub.stop();
        System.clearProperty(FMApi.PROP_HOST);
        System.clearProperty(FMApi.PROP_TRUST_ALL);
    }

    private static DailyRecommendPresenter start(String host) {
        System.setProperty(FMApi.PROP_HOST, host);
        System.setProperty(FMApi.PROP_TRUST_ALL, "true");
        // Must follow the two properties, since this rebuilds the app's FMApi that the presenter
        // then uses.
        FMApp.getFMApp().initManagerAndApi();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        DailyRecommendPresenter presenter = new DailyRecommendPresenter(activity);
        // Starts the first load; tests wait on dataEntity or noDataView afterwards.
        presenter.init();
        return presenter;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, roughly five seconds, before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Runs the tasks posted to the main looper, so results handed back there can take
            // effect.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Re-checks the condition after the loop, so running out of time fails the test.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void loadsTheDaysSongLists() throws Exception {
        ApiServerStub server = ApiServerStub.start(0);
        DailyRecommendPresenter presenter = start(server.getUrl());
        // Fetches the same data directly to have values to compare against.
        RecommendProgrammeEntity expected = FMApp.getFMApp().getFmApi().getDailySongList("");
        await(() -> presenter.dataEntity != null);

        assertFalse(expected.dailyProgrammes.isEmpty());
        // the day's pick, then its itemType 1 programmes grouped in one row
        assertEquals(2, presenter.dataEntity.dataList.size());
        FindEntity first = presenter.dataEntity.dataList.get(0);
        assertEquals(1, first.getItemType());
        assertEquals(expected.dailyProgrammes.get(0).title,
                ((RecommendProgrammeEntity.DailyProgramme) first.getContent()).title);
        // The grouped row holds every programme but the pick; for example, four programmes from
        // the server leave three in the row.
        assertEquals(expected.dailyProgrammes.size() - 1, ((java.util.List<?>) presenter.dataEntity.dataList.get(1).getContent()).size());

        // on Wi-Fi, the pick's play plays its audition, which the stand-in's media port serves
        Jobs.onWifi(FMApp.getFMApp());
        RecommendProgrammeEntity.DailyProgramme pick = (RecommendProgrammeEntity.DailyProgramme) first.getContent();
        java.util.List<DataSource> played = new java.util.ArrayList<>();
        // Records every data source the player is given and reports an 8000 ms track. add always
        // returns true, so a MediaInfo is always returned.
        ShadowMediaPlayer.setMediaInfoProvider(source -> played.add(source) ? new ShadowMediaPlayer.MediaInfo(8000, 0) : null);
        presenter.onPlayButtonClicked(pick);
        assertTrue(String.valueOf(pick.tryAudio).startsWith(server.getMediaUrl() + "/audio/"));
        // Exactly one source may have been played, and it must be the pick's audition URL.
        assertEquals(java.util.List.of(DataSource.toDataSource(pick.tryAudio)), played);
    }

    @Test
    public void loadingMorePagesBackADay() throws Exception {
        DailyRecommendPresenter presenter = start(ApiServerStub.start(0).getUrl());
        await(() -> presenter.dataEntity != null);
        // pubDate must be an ISO date, because it is parsed with LocalDate below.
        String today = presenter.dataEntity.pubDate;
        ((DailyRecommendView) presenter.mView).onLoadMore(null);
        await(() -> !presenter.dataEntity.pubDate.equals(today));
        // Loading more moves pubDate one day back and keeps the previous day in prePubDate.
        assertEquals(java.time.LocalDate.parse(today).minusDays(1).toString(), presenter.dataEntity.pubDate);
        assertEquals(today, presenter.dataEntity.prePubDate);
    }

    @Test
    public void aFailedFirstLoadOffersARetry() throws Exception {
        // Nothing answers on port 1 at the loopback address, so the first load fails.
        DailyRecommendPresenter presenter = start("https://127.0.0.1:1");
        // The retry view only exists once the failure has been handled.
        await(() -> ((DailyRecommendView) presenter.mView).noDataView != null);
        assertNull(presenter.dataEntity);

        // The running FMApi is pointed at a live server before retrying, so the retry can succeed.
        FMApp.getFMApp().getFmApi().setHost(ApiServerStub.start(0).getUrl());
        ((DailyRecommendView) presenter.mView).noDataView.tvActionNew.performClick();
        await(() -> presenter.dataEntity != null);
        assertFalse(presenter.dataEntity.dataList.isEmpty());
    }

    @Test
    public void aFailedCollectLeavesTheListUncollected() throws Exception {
        DailyRecommendPresenter presenter = start(ApiServerStub.start(0).getUrl());
        // Collecting acts for a signed-in user, so this test signs in first.
        Jobs.signIn(FMApp.getFMApp(), "fan");
        await(() -> presenter.dataEntity != null);
        RecommendProgrammeEntity.DailyProgramme pick =
                (RecommendProgrammeEntity.DailyProgramme) presenter.dataEntity.dataList.get(0).getContent();
        assertFalse(pick.isCollected);
        // the network drops before the heart is tapped: the list stays uncollected, so the next tap collects again
        FMApp.getFMApp().getFmApi().setHost("https://127.0.0.1:1");
        presenter.onCollectButtonClicked(new View(FMApp.getFMApp()), pick);
        await(() -> !pick.isCollected);
    }

    @Test
    public void aFailedAuditionIsNotLeftPlaying() throws Exception {
        DailyRecommendPresenter presenter = start(ApiServerStub.start(0).getUrl());
        await(() -> presenter.dataEntity != null);
        Jobs.onWifi(FMApp.getFMApp());
        RecommendProgrammeEntity.DailyProgramme pick =
                (RecommendProgrammeEntity.DailyProgramme) presenter.dataEntity.dataList.get(0).getContent();
        // the audition's address cannot be reached
        ShadowMediaPlayer.addException(DataSource.toDataSource(pick.tryAudio), new java.io.IOException("unreachable"));
        // The player was set up to throw for this source, so the audition fails to start.
        presenter.onPlayButtonClicked(pick);
        DailyRecAdapter adapter = (DailyRecAdapter) ((RecyclerView) presenter.mView.getView()
                .findViewById(R.id.recyclerView)).getAdapter();
        // The adapter's play id goes back to -1 once the failed audition is dropped.
        await(() -> adapter.getCurrentPlayId() == -1);
    }
}
