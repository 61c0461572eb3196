/*
 * Checks the notification's controls against a service started with saved brightness 47, intensity
 * 40 and colour 2196F3. Tapping the notification toggles the filter, the image opens the main
 * screen, and pause blanks both layers for about a minute. The flashlight button is driven against
 * a camera shadow that allows one holder at a time.
 */
package com.evrinia.daman.screenlantern.service;

import android.app.Notification;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.evrinia.daman.screenlantern.Host;
import com.evrinia.daman.screenlantern.R;
import com.evrinia.daman.screenlantern.ui.MainActivity;
import com.evrinia.daman.screenlantern.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.evrinia.daman.screenlantern.Host.*;
import static com.evrinia.daman.screenlantern.utils.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationTest.ShadowOneCamera.class)
public class NotificationTest {

    @Before
    public void start() {
        shadowOf(app().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        prefs().edit().putInt(BRIGHTNESS, 47).putInt(ALPHA, 40).putString(COLOR_CODE, "2196F3").apply();
        app().startService(new Intent(app(), ScreenLanternService.class).setAction(TAG_START));
        run();
    }

    @After
    public void stop() {
        Host.reset();
    }

    private static void assertSavedLook() {
        // The colour layer carries the saved code with alpha byte 0x80, and its view alpha is the
        // intensity over 100, so 40 gives 0.4; the dim layer, second, takes Utility.getColorInt of
        // the brightness.
        assertEquals(0x802196F3, color(layers().get(0)));
        assertEquals(0.4f, layers().get(0).getAlpha(), 0.001f);
        assertEquals(Utility.getColorInt(47), color(layers().get(1)));
    }

    private static void tap(int id) {
        // Each tap goes through the inflated layout and then run, so the service handles the
        // pending intent before the next check.
        notificationView().findViewById(id).performClick();
        run();
    }

    @Test
    public void tapStopsARunningFilterAndStartsAStoppedOneAndImageOpensMainScreen() throws Exception {
        assertTrue(prefs().getBoolean(RUNNING, false));
        assertSavedLook();
        assertEquals("Turn off", notificationText());
        // The ongoing flag is set while the filter runs and is cleared below once it is turned
        // off.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification().flags & Notification.FLAG_ONGOING_EVENT);

        notification().contentIntent.send();
        run();
        assertFalse(prefs().getBoolean(RUNNING, true));
        assertTrue(layers().isEmpty());
        assertEquals("Turn on", notificationText());
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);

        notification().contentIntent.send();
        run();
        assertTrue(prefs().getBoolean(RUNNING, false));
        assertSavedLook();

        tap(R.id.image);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pauseClearsBothLayersForAMinute() {
        tap(R.id.notif_pause);
        for (View layer : layers()) {
            assertEquals(0, color(layer));
        }
        // After 59 seconds the dim layer is still clear; two more seconds, 61 in all, bring the
        // saved look back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, color(layers().get(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSavedLook();
    }

    /** Like a phone's camera, one that is open can't be opened again until it is released. */
    @Implements(Camera.class)
    public static class ShadowOneCamera extends ShadowCamera {
        /**
         * Static and reset only by release, so every test must release what it opens.
         */
        static boolean held;

        @Implementation
        protected static Camera open() {
            // Throws while the camera is held, so a second open fails like a busy camera.
            if (held) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            held = true;
            return ShadowCamera.open(0);
        }

        @Implementation
        protected void release() {
            held = false;
        }
    }

    @Test
    public void flashlightTogglesTheTorchAndLetsTheCameraGo() {
        tap(R.id.flashlight);
        // open(0) is not overridden and skips the held check, so the torch mode can be read while
        // the service still holds the camera.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
        tap(R.id.flashlight);
        Camera camera = Camera.open();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        camera.release();
        tap(R.id.flashlight);
        // The third tap turned the torch back on, so destroying the service must release the
        // camera or this open would throw.
        Host.reset();
        Camera.open().release();
    }

    @Test
    public void flashlightAsksForCameraPermissionWhenTheCameraFails() {
        // Held here first so the service's own open fails.
        Camera busy = Camera.open();
        tap(R.id.flashlight);
        assertEquals("Camera permission required!", ShadowToast.getTextOfLatestToast());
        busy.release();
    }
}
