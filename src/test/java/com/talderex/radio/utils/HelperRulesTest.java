/*
 * Runs each helper rule as its own Robolectric test on a plain Application, so none of the app's
 * start-up code runs. Each test builds its inputs inline and asserts on a static helper or a
 * single component, and the tests share no state. Only the two cover tests make real bitmaps. Only
 * the wide-image test switches to native graphics, so that reading a pixel returns what was drawn.
 */
package com.talderex.radio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.lordaren.component.safemode.SafeModeService;
import com.talderex.radio.Jobs;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.QualityType;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

/** The rules the helpers' jobs rest on: quality steps, play times, the daily list's id, counts shown short, the first playable song, the offline gate, the daily covers' fit to the bottom, a task's last callback, the safe mode's foreground notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperRulesTest {

    @Test
    public void qualityStepsStopAtLowAndHigh() {
        // Stepping down from high gives normal, but stepping down from low and up from high return
        // the same level, so the steps clamp at both ends instead of wrapping round.
        assertEquals(QualityType.QUALITY_NORMAL, QualityType.getLower(QualityType.QUALITY_HIGH));
        assertEquals(QualityType.QUALITY_LOW, QualityType.getLower(QualityType.QUALITY_LOW));
        assertEquals(QualityType.QUALITY_HIGH, QualityType.getHigher(QualityType.QUALITY_HIGH));
        // Covers both the string and the int overload of from; the expected levels are the ones
        // the mapping returns for these two inputs.
        assertEquals(QualityType.QUALITY_NORMAL, QualityType.from("320"));
        assertEquals(QualityType.QUALITY_HIGH, QualityType.from(192));
    }

    @Test
    public void playTimesAndDailyListId() {
        // 7500 ms gives "00:07", so the half second is dropped, not rounded up; 61000 ms is 1 min
        // 1 s.
        assertEquals("00:07", TimeUtils.getFormattedTimeByMillisecond(7500));
        assertEquals("01:01", TimeUtils.getFormattedTimeByMillisecond(61000));
        // 3725000 ms is 1 h 2 min 5 s; once past an hour the result gains a leading hours field.
        assertEquals("01:02:05", TimeUtils.getFormattedTimeByMillisecond(3725000));
        // getFormattedTime takes seconds, not milliseconds: 125 s is 2 min 5 s, written with its
        // own separator.
        assertEquals("02‘05", TimeUtils.getFormattedTime(125));
        // The id is the date part of the timestamp read as a yyyyMMdd number, with the time of day
        // ignored; an empty string yields 0.
        assertEquals(20261215, TimeUtils.getUserDailyProgrammeId("2026-12-15 08:30:00"));
        assertEquals(0, TimeUtils.getUserDailyProgrammeId(""));
    }

    @Test
    public void countsShownShortKeepTheirDecimal() {
        // 1500 becomes 1.5 with K, divided by 1000, and 25000 becomes 2.5 with W, divided by
        // 10000; each keeps one decimal.
        assertEquals("1.5K", TextUtils.formatNum(1500));
        assertEquals("2.5W", TextUtils.formatNum(25000));
    }

    @Test
    public void playbackStartsAtTheFirstAvailableSong() {
        // The song with status 1 at index 0 is skipped, so the first playable one is at index 1; a
        // list holding only that song gives NO_SONG_AVAILABLE.
        Songs.Song blocked = new Songs.Song();
        blocked.status = 1;
        Songs.Song playable = new Songs.Song();
        assertEquals(1, IsAvailableSongUtils.getFirstAvailableSongPosition(Arrays.asList(blocked, playable)));
        assertEquals(IsAvailableSongUtils.NO_SONG_AVAILABLE,
                IsAvailableSongUtils.getFirstAvailableSongPosition(Collections.singletonList(blocked)));
    }

    @Test
    public void fitBottomCoverHasTheTargetSize() {
        // A 100x200 source put into 300x300 must come out at exactly the requested size, whatever
        // its aspect ratio.
        Bitmap tall = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        Bitmap cover = new FitBottomTransformation().transform(new BitmapPoolAdapter(), tall, 300, 300);
        assertEquals(300, cover.getWidth());
        assertEquals(300, cover.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fitBottomCoverOfAWideImageReachesTheBottom() {
        // The wide source cannot fill the square's height, so the last row, y = 299, is red only
        // when the image sits against the bottom edge.
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        Bitmap cover = new FitBottomTransformation().transform(new BitmapPoolAdapter(), wide, 300, 300);
        assertEquals(Color.RED, cover.getPixel(150, 299));
    }

    @Test
    public void aTaskCancelledBeforeItStartsStillFinishes() throws Exception {
        // A one-element array lets the anonymous task set a flag the test can read, since inner
        // classes can only capture effectively final locals.
        boolean[] finished = {false};
        SafeAsyncTask<Void> task = new SafeAsyncTask<Void>() {
            @Override
            public Void call() {
                return null;
            }

            @Override
            protected void onFinally() {
                finished[0] = true;
            }
        };
        // Cancelling right after execute, when call may not have run yet, checks that onFinally
        // still fires; the test cannot pass until the flag is set.
        task.execute();
        task.cancel(false);
        Jobs.waitUntil(() -> finished[0]);
    }

    @Test
    public void safeModeServiceShowsItsNotificationInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        // as on a device, the app has an icon of its own size
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        // create() alone must put the service in the foreground; the test then checks that the
        // channel named by that notification was registered with the notification manager, not
        // only referenced.
        SafeModeService service = Robolectric.buildService(SafeModeService.class).create().get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
    }
}
