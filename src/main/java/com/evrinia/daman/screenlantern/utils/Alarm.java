/*
 * Schedules two repeating wake-up alarms, each a pending intent that starts ScreenLanternService
 * with the start or the stop action, and cancels both at once. The pending intents share request
 * code 0 and differ only by action, which is enough for Intent.filterEquals to keep them apart.
 * cancel finds them by rebuilding equal ones.
 */
package com.evrinia.daman.screenlantern.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrinia.daman.screenlantern.service.ScreenLanternService;

import java.util.Calendar;

import static com.evrinia.daman.screenlantern.utils.Constants.AUTO_START;
import static com.evrinia.daman.screenlantern.utils.Constants.AUTO_STOP;

/**
 * Daily alarms that send ScreenLanternService its "Auto Start" and "Auto Stop" actions.
 */
public class Alarm {

    private final Context context;
    private final AlarmManager alarmManager;

    public Alarm(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void startAlarm(int hour, int minute) {
        setAlarm(AUTO_START, hour, minute);
    }

    public void stopAlarm(int hour, int minute) {
        setAlarm(AUTO_STOP, hour, minute);
    }

    public void cancel() {
        alarmManager.cancel(pendingIntent(AUTO_START));
        alarmManager.cancel(pendingIntent(AUTO_STOP));
    }

    /**
     * Repeats every day from the next time the clock shows hour:minute, tomorrow when that time has
     * passed today.
     */
    private void setAlarm(String action, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: at 23:00, asking for 22:00 gives today's 22:00, already passed, so the first
        // alarm is tomorrow at 22:00; a time exactly now also moves a day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP fires by wall-clock time and wakes the device, then repeats every
        // INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent(action));
    }

    private PendingIntent pendingIntent(String action) {
        Intent intent = new Intent(context, ScreenLanternService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, 0, intent, 0);
    }
}
