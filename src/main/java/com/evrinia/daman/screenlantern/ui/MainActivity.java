/*
 * Reads every setting from one private preferences file, shows it, and writes it back as the user
 * changes it. Starting or stopping the filter goes to ScreenLanternService as an intent action.
 * Colour, brightness and intensity changes are saved and also posted on the default EventBus for
 * whoever listens. The auto timer and the picked times are saved and handed to AlarmReceiver by
 * broadcast, or both alarms are cancelled through Alarm.
 */
package com.evrinia.daman.screenlantern.ui;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.evrinia.daman.colorpickerlibrary.ColorPicker;
import com.evrinia.daman.colorpickerlibrary.ColorPickerListener;
import com.evrinia.daman.screenlantern.R;
import com.evrinia.daman.screenlantern.events.AlphaEvent;
import com.evrinia.daman.screenlantern.events.BrightnessEvent;
import com.evrinia.daman.screenlantern.events.ColorEvent;
import com.evrinia.daman.screenlantern.receiver.AlarmReceiver;
import com.evrinia.daman.screenlantern.service.ScreenLanternService;
import com.evrinia.daman.screenlantern.utils.Alarm;

import org.greenrobot.eventbus.EventBus;

import static com.evrinia.daman.screenlantern.utils.Constants.ALPHA;
import static com.evrinia.daman.screenlantern.utils.Constants.AUTO_TIMER;
import static com.evrinia.daman.screenlantern.utils.Constants.BRIGHTNESS;
import static com.evrinia.daman.screenlantern.utils.Constants.COLOR_CODE;
import static com.evrinia.daman.screenlantern.utils.Constants.COLOR_POSITION;
import static com.evrinia.daman.screenlantern.utils.Constants.END_HOUR;
import static com.evrinia.daman.screenlantern.utils.Constants.END_MINUTES;
import static com.evrinia.daman.screenlantern.utils.Constants.FIRST_TIME;
import static com.evrinia.daman.screenlantern.utils.Constants.RUNNING;
import static com.evrinia.daman.screenlantern.utils.Constants.SEEK_MAX_ALPHA;
import static com.evrinia.daman.screenlantern.utils.Constants.SEEK_MAX_VALUE;
import static com.evrinia.daman.screenlantern.utils.Constants.SP_KEY;
import static com.evrinia.daman.screenlantern.utils.Constants.START_HOUR;
import static com.evrinia.daman.screenlantern.utils.Constants.START_MINUTES;
import static com.evrinia.daman.screenlantern.utils.Constants.TAG_START;
import static com.evrinia.daman.screenlantern.utils.Constants.TAG_START_TIME;
import static com.evrinia.daman.screenlantern.utils.Constants.TAG_STOP;
import static com.evrinia.daman.screenlantern.utils.Constants.TAG_STOP_TIME;
import static com.evrinia.daman.screenlantern.utils.Utility.doublePrecision;

public class MainActivity extends AppCompatActivity implements ColorPickerListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set in onCreate before any listener can fire; every handler below reads and writes through
     * it.
     */
    private SharedPreferences sharedPreferences;
    private TextView startTime, stopTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPreferences = getSharedPreferences(SP_KEY, MODE_PRIVATE);
        // The MIUI help opens once, on the first start on a Xiaomi phone.
        if (sharedPreferences.getBoolean(FIRST_TIME, true)) {
            // The flag is cleared on the first start whatever the maker, so the help can never
            // open on a later start.
            sharedPreferences.edit().putBoolean(FIRST_TIME, false).apply();
            if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                startActivity(new Intent(this, XiaomiPermissionActivity.class));
            }
        }
        // Saved values are shown before the listeners are set, so showing them changes nothing.
        Switch running = findViewById(R.id.running);
        running.setChecked(sharedPreferences.getBoolean(RUNNING, false));
        // The switch only sends an action; the RUNNING flag it shows on the next start is not
        // written by this activity.
        running.setOnCheckedChangeListener((button, isChecked) -> {
            Intent intent = new Intent(this, ScreenLanternService.class);
            intent.setAction(isChecked ? TAG_START : TAG_STOP);
            startService(intent);
        });
        setUpSeekBar(R.id.brightness, SEEK_MAX_VALUE, BRIGHTNESS);
        setUpSeekBar(R.id.alpha, SEEK_MAX_ALPHA, ALPHA);
        ColorPicker colorPicker = findViewById(R.id.color_picker);
        colorPicker.select(sharedPreferences.getInt(COLOR_POSITION, 0));
        colorPicker.setColorPickerListener(this);
        Switch autoTimer = findViewById(R.id.auto_timer);
        autoTimer.setChecked(sharedPreferences.getBoolean(AUTO_TIMER, false));
        autoTimer.setOnCheckedChangeListener((button, isChecked) -> {
            sharedPreferences.edit().putBoolean(AUTO_TIMER, isChecked).apply();
            if (isChecked) {
                // The same explicit broadcast a picked time sends, so the alarms are scheduled at
                // once from the saved times.
                sendBroadcast(new Intent(this, AlarmReceiver.class));
            } else {
                // The saved times stay, ready for the next time the timer is turned on.
                new Alarm(this).cancel();
            }
        });
        startTime = findViewById(R.id.start_time);
        stopTime = findViewById(R.id.stop_time);
        startTime.setOnClickListener(v -> pickTime(TAG_START_TIME));
        stopTime.setOnClickListener(v -> pickTime(TAG_STOP_TIME));
        showTimes();
    }

    private void setUpSeekBar(int id, int max, String key) {
        SeekBar seekBar = findViewById(id);
        // The maximum is set before the progress because setProgress clamps to the current
        // maximum; the other order could clip a saved value above the default maximum.
        seekBar.setMax(max);
        seekBar.setProgress(sharedPreferences.getInt(key, 0));
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * The tag tells whether the start or the stop time is picked. A picked time is saved, and
     * AlarmReceiver schedules from it when the auto timer is on.
     */
    private void pickTime(String tag) {
        boolean start = TAG_START_TIME.equals(tag);
        String hourKey = start ? START_HOUR : END_HOUR;
        String minutesKey = start ? START_MINUTES : END_MINUTES;
        // With nothing saved the dialog starts at 22:00 for the start and 06:00 for the stop, the
        // same defaults showTimes prints, on the 24-hour clock.
        new TimePickerDialog(this, (view, hour, minute) -> {
            sharedPreferences.edit().putInt(hourKey, hour).putInt(minutesKey, minute).apply();
            showTimes();
            // The broadcast goes out whether or not the timer is on; the receiver decides.
            sendBroadcast(new Intent(this, AlarmReceiver.class));
        }, sharedPreferences.getInt(hourKey, start ? 22 : 6), sharedPreferences.getInt(minutesKey, 0), true).show();
    }

    private void showTimes() {
        // doublePrecision gives two digits, so hour 0 and minute 5 read 00:05.
        startTime.setText(doublePrecision(sharedPreferences.getInt(START_HOUR, 22)) + ":"
                + doublePrecision(sharedPreferences.getInt(START_MINUTES, 0)));
        stopTime.setText(doublePrecision(sharedPreferences.getInt(END_HOUR, 6)) + ":"
                + doublePrecision(sharedPreferences.getInt(END_MINUTES, 0)));
    }

    @Override
    public void OnColorClick(View v, String colorCode) {
        // The position is the view's index in its parent, the same index the picker marks, so the
        // check mark returns on the same swatch at the next start.
        sharedPreferences.edit().putString(COLOR_CODE, colorCode)
                .putInt(COLOR_POSITION, ((ViewGroup) v.getParent()).indexOfChild(v)).apply();
        EventBus.getDefault().post(new ColorEvent(colorCode));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any bar other than brightness is taken as the intensity bar, since only these two
        // register this listener. fromUser is ignored, so a progress set by code is saved and
        // posted like a drag.
        if (seekBar.getId() == R.id.brightness) {
            sharedPreferences.edit().putInt(BRIGHTNESS, progress).apply();
            EventBus.getDefault().post(new BrightnessEvent(progress));
        } else {
            sharedPreferences.edit().putInt(ALPHA, progress).apply();
            EventBus.getDefault().post(new AlphaEvent(progress));
        }
    }

    /**
     * Only the value matters, so touch start and stop need nothing.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
