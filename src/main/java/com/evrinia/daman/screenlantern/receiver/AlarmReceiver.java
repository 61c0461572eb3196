/*
 * When its broadcast arrives and the stored auto_timer flag is set, this receiver builds an Alarm
 * from the stored times and calls cancel, then startAlarm, then stopAlarm. Missing times fall back
 * to 22:00 for the start and 06:00 for the end. It is a WakefulBroadcastReceiver, but onReceive
 * does all its work inline and starts no service.
 */
package com.evrinia.daman.screenlantern.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.evrinia.daman.screenlantern.utils.Alarm;

import static com.evrinia.daman.screenlantern.utils.Constants.AUTO_TIMER;
import static com.evrinia.daman.screenlantern.utils.Constants.END_HOUR;
import static com.evrinia.daman.screenlantern.utils.Constants.END_MINUTES;
import static com.evrinia.daman.screenlantern.utils.Constants.SP_KEY;
import static com.evrinia.daman.screenlantern.utils.Constants.START_HOUR;
import static com.evrinia.daman.screenlantern.utils.Constants.START_MINUTES;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        // If auto_timer is absent or false, nothing is cancelled or scheduled.
        if (sp.getBoolean(AUTO_TIMER, false)) {
            Alarm alarm = new Alarm(context);
            alarm.cancel();
            alarm.startAlarm(sp.getInt(START_HOUR, 22), sp.getInt(START_MINUTES, 0));
            alarm.stopAlarm(sp.getInt(END_HOUR, 6), sp.getInt(END_MINUTES, 0));
        }
    }

}
