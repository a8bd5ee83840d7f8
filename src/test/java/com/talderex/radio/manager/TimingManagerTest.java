/*
 * Drives TimingManager against Robolectric's ShadowAlarmManager, reading back the alarms it
 * scheduled and the PendingIntent each one carries. Calls happen in order: two starts, then a
 * stop, with the manager's own start and duration fields checked alongside the alarm list.
 */
package com.talderex.radio.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The sleep timer sets one quit alarm at start plus duration for TimingReceiver; a new start replaces it and stop cancels it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimingManagerTest {

    @Test
    public void startReplacesAndStopCancelsTheQuitAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        TimingManager timing = new TimingManager();

        timing.start(context, 1_000_000L, 600_000L);
        // The second start must replace the first. Its alarm is due at 2_000_000 + 300_000 =
        // 2_300_000, and the first start's alarm at 1_600_000 must be gone.
        timing.start(context, 2_000_000L, 300_000L);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(2_300_000L, alarm.getTriggerAtMs());
        // The shadow exposes the Intent that was wrapped in the alarm's PendingIntent.
        Intent quit = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TimingManager.ACTION_TIMING_QUIT_APP, quit.getAction());
        assertEquals("com.talderex.radio.ui.TimingReceiver", quit.getComponent().getClassName());
        assertEquals(2_000_000L, timing.getStartMilliSecond());

        timing.stop(context);
        assertNull(alarms.getNextScheduledAlarm());
        // After stop, -1 and 0 are the reset values for the start time and duration.
        assertEquals(-1, timing.getStartMilliSecond());
        assertEquals(0, timing.getDuration());
    }
}
