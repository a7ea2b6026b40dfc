/*
 * Checks, under Robolectric's shadow AlarmManager, an alarm scheduled with id 7, a first delay of
 * 5000 ms and an interval of 60000 ms. It must be set as RTC_WAKEUP, pass 7 to its listener when
 * fired, and then be set again.
 */
package com.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void scheduledAlarmReachesItsListenerAndIsArmedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlarmScheduler scheduler = new AlarmScheduler(context, "test.ALARM");
        List<Integer> fired = new ArrayList<>();
        long before = System.currentTimeMillis();

        scheduler.scheduleAlarm(7, 5000, 60000, true, fired::add);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertNotNull(first);
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        long delay = first.getTriggerAtMs() - before;
        // The delay is measured from a time read before the call, so it must be at least 5000 ms;
        // the extra 1000 ms allows for the time the call itself takes.
        assertEquals(true, delay >= 5000 && delay < 6000);

        alarms.fireAlarm(first);
        // Runs what the fired alarm posted to the main thread, so the listener's result exists
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(7), fired);
        // Re-armed one interval later.
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertNotNull(next);
        // A trigger at least 60000 ms after the start shows that the next alarm waits a full
        // interval.
        assertEquals(true, next.getTriggerAtMs() - before >= 60000);
    }
}
