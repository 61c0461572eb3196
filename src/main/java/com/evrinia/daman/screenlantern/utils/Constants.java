/*
 * Shared names: the preferences file name and its keys, the Intent action strings
 * ScreenLanternService matches in onStartCommand, and the seek bar maxima.
 */
package com.evrinia.daman.screenlantern.utils;

public class Constants {

    public static final String COLOR_CODE = "color_code";
    public static final String COLOR_POSITION = "color_position";
    public static final String BRIGHTNESS = "brightness";
    public static final String ALPHA = "alpha";
    public static final String RUNNING = "running";
    public static final String FLASHLIGHT = "flashlight";
    public static final int SEEK_MAX_VALUE = 100;
    /**
     * This equals the service's divisor of 100.0f, so a seek value of 100 gives view alpha 1.0.
     */
    public static final int SEEK_MAX_ALPHA = 100;
    public static final String TAG_STOP = "Stop";
    public static final String TAG_START = "Start";
    public static final String TAG_PAUSE = "Pause";
    /**
     * The receiver and the service both open this preferences file, so they read the same stored
     * values.
     */
    public static final String SP_KEY = "sp_key";
    public static final String AUTO_TIMER = "auto_timer";
    public static final String START_HOUR = "start_hour";
    public static final String START_MINUTES = "start_minutes";
    public static final String END_HOUR = "end_hour";
    public static final String END_MINUTES = "end_minutes";
    public static final String TAG_START_TIME = "start time";
    public static final String TAG_STOP_TIME = "stop time";
    public static final String AUTO_STOP = "Auto Stop";
    public static final String AUTO_START = "Auto Start";
    public static final String FIRST_TIME = "first_time";

}
