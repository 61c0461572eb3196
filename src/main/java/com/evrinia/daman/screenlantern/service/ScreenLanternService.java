/*
 * Draws two full-screen overlay layers over other apps: a colour tint layer and, stacked above it,
 * a black dimming layer whose alpha follows a brightness setting. Intents sent to onStartCommand,
 * some from the buttons and body of its own notification, do one of four things: show the layers,
 * make them transparent for a minute, toggle the camera torch, or stop the service. Each such
 * intent first reloads brightness, alpha and colour from shared preferences. While the service
 * runs, EventBus events update the layers live without touching preferences. onDestroy cancels the
 * timer, releases the camera, unregisters from EventBus and removes both layers.
 */
package com.evrinia.daman.screenlantern.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evrinia.daman.screenlantern.R;
import com.evrinia.daman.screenlantern.events.AlphaEvent;
import com.evrinia.daman.screenlantern.events.BrightnessEvent;
import com.evrinia.daman.screenlantern.events.ColorEvent;
import com.evrinia.daman.screenlantern.ui.MainActivity;
import com.evrinia.daman.screenlantern.utils.Utility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import static com.evrinia.daman.screenlantern.utils.Constants.ALPHA;
import static com.evrinia.daman.screenlantern.utils.Constants.AUTO_START;
import static com.evrinia.daman.screenlantern.utils.Constants.AUTO_STOP;
import static com.evrinia.daman.screenlantern.utils.Constants.BRIGHTNESS;
import static com.evrinia.daman.screenlantern.utils.Constants.COLOR_CODE;
import static com.evrinia.daman.screenlantern.utils.Constants.FLASHLIGHT;
import static com.evrinia.daman.screenlantern.utils.Constants.RUNNING;
import static com.evrinia.daman.screenlantern.utils.Constants.SP_KEY;
import static com.evrinia.daman.screenlantern.utils.Constants.TAG_PAUSE;
import static com.evrinia.daman.screenlantern.utils.Constants.TAG_START;
import static com.evrinia.daman.screenlantern.utils.Constants.TAG_STOP;

public class ScreenLanternService extends Service {

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    /**
     * mView is the black dimming layer and mViewColor the tint layer; both are created in onCreate
     * and removed in onDestroy.
     */
    private SurfaceView mView, mViewColor;
    /**
     * These hold the values last read from preferences in onStartCommand, and the pause timer's
     * onFinish reapplies whatever they hold when it fires.
     */
    private int brightness, alphaValue;
    private String colorCode;
    private SharedPreferences sharedPreferences;
    private FrameLayout frameLayout;
    private boolean isLightOn = false;
    private Camera camera;
    private CountDownTimer countDownTimer;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started; returning null means no client can bind.
        return null;
    }

    /**
     * EventBus runs these on the posting thread by default, so posts must come from the main
     * thread because they change views. They neither read nor write preferences, so a later
     * TAG_START reloads the stored values over them.
     */
    @Subscribe
    public void onBrightnessEvent(BrightnessEvent event) {
        if (mView != null) {
            mView.setBackgroundColor(Utility.getColorInt(event.brightness));
        }
    }

    @Subscribe
    public void onColorEvent(ColorEvent event) {
        if (mViewColor != null) {
            // A fixed 0x80 alpha is prefixed, so the default "F44336" becomes "#80F44336". The
            // code must be exactly six hex digits, or parseColor throws IllegalArgumentException.
            mViewColor.setBackgroundColor(Color.parseColor("#80" + event.colorCode));
        }
    }

    @Subscribe
    public void onAlphaEvent(AlphaEvent event) {
        if (mViewColor != null) {
            // A percent from 0 to 100 becomes view alpha 0.0–1.0 and multiplies the colour's own
            // 0x80, so 40 gives about 0.5 × 0.4 = 0.2 overall opacity.
            mViewColor.setAlpha(event.alphaValue / 100.0f);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a START_STICKY restart the intent can be null, and then no action runs.
        if (intent != null && intent.getAction() != null) {
            // Values are reloaded for every action, even FLASHLIGHT and the stop actions, which do
            // not use them. Missing keys give brightness 0 (transparent black), alpha 0 (invisible
            // tint) and colour F44336, so a first TAG_START shows nothing until values are stored.
            sharedPreferences = getSharedPreferences(SP_KEY, MODE_PRIVATE);
            brightness = sharedPreferences.getInt(BRIGHTNESS, 0);
            alphaValue = sharedPreferences.getInt(ALPHA, 0);
            colorCode = sharedPreferences.getString(COLOR_CODE, "F44336");
            if (intent.getAction().equals(TAG_STOP)) {
                // The notification is reposted as "Turn on" with a body tap that sends TAG_START.
                // The service then stops itself, and the notification stays after onDestroy
                // removes the layers.
                startNotification(false);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(RUNNING, false);
                editor.apply();
                // Stopping its own class ends this instance; a later TAG_START recreates it
                // through onCreate before onStartCommand runs.
                stopService(new Intent(getApplicationContext(), ScreenLanternService.class));
            } else if (intent.getAction().equals(TAG_START)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(RUNNING, true);
                editor.apply();
                startNotification(true);
                // Reapplying the stored values also ends a pause's transparency. A pause timer
                // that is still running is not cancelled, so it applies the fields again when it
                // ends.
                if (mView != null) {
                    mView.setBackgroundColor(Utility.getColorInt(brightness));
                }
                if (mViewColor != null) {
                    mViewColor.setBackgroundColor(Color.parseColor("#80" + colorCode));
                    mViewColor.setAlpha(alphaValue / 100.0f);
                }
            } else if (intent.getAction().equals(TAG_PAUSE)) {
                if (mViewColor != null) {
                    mViewColor.setBackgroundColor(Color.TRANSPARENT);
                }
                if (mView != null) {
                    mView.setBackgroundColor(Color.TRANSPARENT);
                }
                // Both layers stay transparent for 60000 ms from the latest pause, then the values
                // read when it arrived are applied again. onTick does nothing.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (mView != null) {
                            mView.setBackgroundColor(Utility.getColorInt(brightness));
                        }
                        if (mViewColor != null) {
                            mViewColor.setBackgroundColor(Color.parseColor("#80" + colorCode));
                            mViewColor.setAlpha(alphaValue / 100.0f);
                        }
                    }
                }.start();
            } else if (intent.getAction().equals(FLASHLIGHT)) {
                flashLightOnOff();
            } else if (intent.getAction().equals(AUTO_STOP)) {
                // Same as TAG_STOP, except that RUNNING is left as stored.
                startNotification(false);
                stopService(new Intent(getApplicationContext(), ScreenLanternService.class));
            } else if (intent.getAction().equals(AUTO_START)) {
                // Same as TAG_START, except that RUNNING is not written.
                startNotification(true);
                if (mView != null) {
                    mView.setBackgroundColor(Utility.getColorInt(brightness));
                }
                if (mViewColor != null) {
                    mViewColor.setBackgroundColor(Color.parseColor("#80" + colorCode));
                    mViewColor.setAlpha(alphaValue / 100.0f);
                }
            }
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // register throws if this subscriber is already registered, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mView = new SurfaceView(this);
        mViewColor = new SurfaceView(this);
        // This constructor sets both dimensions to MATCH_PARENT, so each layer covers the screen.
        // The flags keep the layers from taking key focus and let them extend beyond the screen
        // limits.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        params.windowAnimations = android.R.style.Animation_Dialog;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // Add order sets stacking: mView, added second, lies above mViewColor, so dimming also
            // darkens the tint.
            windowManager.addView(mViewColor, params);
            windowManager.addView(mView, params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending onFinish from running after the service is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (camera != null) {
            camera.release();
        }
        // This matches the register in onCreate; otherwise EventBus would keep referencing this
        // instance and calling its handlers.
        EventBus.getDefault().unregister(this);
        // Without removeView, both layers would stay on screen after the service ends.
        if (mViewColor != null && getSystemService(Context.WINDOW_SERVICE) != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mViewColor);
        }
        if (mView != null && getSystemService(Context.WINDOW_SERVICE) != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mView);
        }
    }

    /**
     * running must not be null, because it is unboxed in both if tests.
     */
    public void startNotification(Boolean running) {
        Context ctx = getApplicationContext();
        Intent intentActivity = new Intent(ctx, MainActivity.class);
        PendingIntent pIntentActivity = PendingIntent.getActivity(ctx, 0, intentActivity, 0);

        Intent intentStop = new Intent(ctx, ScreenLanternService.class);
        intentStop.setAction(TAG_STOP);
        // All four service PendingIntents share request code 0 but differ by action, and Intent
        // matching compares actions, so each button keeps its own intent.
        PendingIntent pIntentStop = PendingIntent.getService(ctx, 0, intentStop, 0);

        Intent intentPause = new Intent(ctx, ScreenLanternService.class);
        intentPause.setAction(TAG_PAUSE);
        PendingIntent pIntentPause = PendingIntent.getService(ctx, 0, intentPause, 0);

        Intent intentStart = new Intent(ctx, ScreenLanternService.class);
        intentStart.setAction(TAG_START);
        PendingIntent pIntentStart = PendingIntent.getService(ctx, 0, intentStart, 0);

        Intent intentLight = new Intent(ctx, ScreenLanternService.class);
        intentLight.setAction(FLASHLIGHT);
        PendingIntent pIntentLight = PendingIntent.getService(ctx, 0, intentLight, 0);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
        contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        // Tapping the icon opens MainActivity; the text names the action a body tap will take.
        contentView.setOnClickPendingIntent(R.id.image, pIntentActivity);
        if (running) {
            contentView.setTextViewText(R.id.text, "Turn off");
        } else {
            contentView.setTextViewText(R.id.text, "Turn on");
        }
        contentView.setImageViewResource(R.id.flashlight, R.drawable.ic_highlight_black_24dp);
        contentView.setOnClickPendingIntent(R.id.flashlight, pIntentLight);
        contentView.setImageViewResource(R.id.notif_pause, R.drawable.ic_pause_circle_filled_black_24dp);
        contentView.setOnClickPendingIntent(R.id.notif_pause, pIntentPause);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContent(contentView);
        // While running, the notification cannot be swiped away and a body tap sends TAG_STOP.
        // Otherwise it can be dismissed, and a tap sends TAG_START.
        if (running) {
            mBuilder.setOngoing(true);
            mBuilder.setContentIntent(pIntentStop);
        } else {
            mBuilder.setOngoing(false);
            mBuilder.setContentIntent(pIntentStart);
        }
        Notification notification = mBuilder.build();
        // The id is fixed at 1, so each call replaces the previous notification instead of adding
        // another.
        mNotificationManager.notify(1, notification);
    }

    /**
     * Toggles the torch and tracks its state in isLightOn. The camera is held while the torch is on
     * and released when it goes off or the service is destroyed. Any exception, including a failed
     * Camera.open, only shows the toast and leaves isLightOn unchanged.
     */
    public void flashLightOnOff() {
        // Without the camera feature the method returns without a toast.
        if (!getPackageManager().hasSystemFeature("android.hardware.camera")) {
            return;
        }
        try {
            if (camera == null) {
                // The camera stays open between calls, so the off branch switches off the same
                // instance.
                camera = Camera.open();
            }
            Camera.Parameters p = camera.getParameters();
            if (isLightOn) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
                // Preview stops before release, and nulling camera makes the next call open it
                // again.
                camera.stopPreview();
                camera.release();
                camera = null;
                isLightOn = false;
            } else {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();
                isLightOn = true;
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Camera permission required!", Toast.LENGTH_SHORT).show();
        }
    }

}
