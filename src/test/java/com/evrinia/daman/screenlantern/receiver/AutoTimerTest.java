/*
 * Checks the auto timer end to end. The switch and the time pickers on the main screen schedule
 * daily alarms through AlarmReceiver, the alarms' pending intents drive the service, and switching
 * off cancels them. A boot broadcast schedules alarms only when the saved timer flag is on.
 */
package com.evrinia.daman.screenlantern.receiver;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrinia.daman.screenlantern.Host;
import com.evrinia.daman.screenlantern.R;
import com.evrinia.daman.screenlantern.ui.MainActivity;
import com.evrinia.daman.screenlantern.ui.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static com.evrinia.daman.screenlantern.Host.*;
import static com.evrinia.daman.screenlantern.utils.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoTimerTest {

    @After
    public void stop() {
        Host.reset();
    }

    private static List<ScheduledAlarm> alarms() {
        // Broadcasts to the receiver run on the main looper, so it is idled before the alarms are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** Finds the alarm that sends action and checks that it comes daily, next at hour:minute. */
    private static ScheduledAlarm assertDailyAt(String action, int hour, int minute) {
        for (ScheduledAlarm alarm : alarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.getTriggerAtMs());
                assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
                assertEquals(minute, at.get(Calendar.MINUTE));
                // A wait above zero and at most a day proves the alarm is the next occurrence of
                // that time, not one already passed.
                long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
                assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                return alarm;
            }
        }
        throw new AssertionError("no alarm sends " + action);
    }

    private static void pickTime(MainActivity activity, int view, int hour, int minute) {
        activity.findViewById(view).performClick();
        // The latest dialog is the one the click just opened; its positive button runs the
        // activity's time-set callback.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pickedTimesScheduleAlarmsThatDriveTheServiceUntilTheSwitchIsOff() throws Exception {
        MainActivity activity = MainActivityTest.open();
        // No times are saved yet, so turning the timer on uses the 22:00 start default.
        activity.findViewById(R.id.auto_timer).performClick();
        assertDailyAt(AUTO_START, 22, 0);
        pickTime(activity, R.id.start_time, 23, 59);
        pickTime(activity, R.id.stop_time, 0, 5);
        assertEquals("23:59", ((TextView) activity.findViewById(R.id.start_time)).getText().toString());
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.stop_time)).getText().toString());
        // Two alarms, not four, so each picked time replaced the earlier alarm for its action.
        assertEquals(2, alarms().size());

        // Sending the pending intent queues a service start, which run then delivers.
        assertDailyAt(AUTO_START, 23, 59).operation.send();
        run();
        assertEquals("Turn off", notificationText());
        assertEquals(2, layers().size());
        assertDailyAt(AUTO_STOP, 0, 5).operation.send();
        run();
        assertEquals("Turn on", notificationText());
        assertTrue(layers().isEmpty());

        // The second click turns the switch off, which saves false and cancels both alarms.
        activity.findViewById(R.id.auto_timer).performClick();
        assertFalse(prefs().getBoolean(AUTO_TIMER, true));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void bootSchedulesTheDefaultTimesOnlyWithTheTimerOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app().sendBroadcast(boot);
        // The flag defaults to off, so boot schedules nothing.
        assertTrue(alarms().isEmpty());

        prefs().edit().putBoolean(AUTO_TIMER, true).apply();
        app().sendBroadcast(boot);
        // Nothing was picked, so the defaults 22:00 and 06:00 apply.
        assertDailyAt(AUTO_START, 22, 0);
        assertDailyAt(AUTO_STOP, 6, 0);
    }
}
