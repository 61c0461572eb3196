/*
 * Drives MainActivity as a user would and checks the result on the service's overlay layers and in
 * the saved preferences. Each test reopens the screen to show that the saved state comes back: the
 * running flag, the seek bar values and the chosen swatch.
 */
package com.evrinia.daman.screenlantern.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.evrinia.daman.colorpickerlibrary.ColorPicker;
import com.evrinia.daman.screenlantern.Host;
import com.evrinia.daman.screenlantern.R;
import com.evrinia.daman.screenlantern.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static com.evrinia.daman.screenlantern.Host.*;
import static com.evrinia.daman.screenlantern.utils.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void stop() {
        Host.reset();
    }

    /** Opens the main screen as the launcher does. */
    public static MainActivity open() {
        // Fails early when the manifest's launcher is not MainActivity, so the tests open the
        // screen users see first.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static MainActivity openRunning() {
        MainActivity activity = open();
        // The click starts the service by intent; run delivers it, so the layers exist on return.
        activity.findViewById(R.id.running).performClick();
        run();
        return activity;
    }

    @Test
    public void switchStartsAndStopsTheFilter() {
        openRunning();
        // The default test build doesn't match the manufacturer check, so the first start opens no
        // other activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(prefs().getBoolean(RUNNING, false));
        assertEquals(2, layers().size());
        // A fresh activity reads RUNNING, so the switch shows what the service saved.
        Switch running = open().findViewById(R.id.running);
        assertTrue(running.isChecked());

        running.performClick();
        run();
        assertFalse(prefs().getBoolean(RUNNING, true));
        assertTrue(layers().isEmpty());
        assertFalse(((Switch) open().findViewById(R.id.running)).isChecked());
    }

    @Test
    public void seekBarsDimAndSetIntensity() {
        // Setting progress by code still reaches onProgressChanged, which saves and posts the new
        // value.
        MainActivity activity = openRunning();
        ((SeekBar) activity.findViewById(R.id.brightness)).setProgress(47);
        ((SeekBar) activity.findViewById(R.id.alpha)).setProgress(75);
        assertEquals(Utility.getColorInt(47), color(layers().get(1)));
        // Intensity 75 becomes view alpha 0.75 on the colour layer, the first one.
        assertEquals(0.75f, layers().get(0).getAlpha(), 0.001f);

        MainActivity reopened = open();
        assertEquals(47, ((SeekBar) reopened.findViewById(R.id.brightness)).getProgress());
        assertEquals(75, ((SeekBar) reopened.findViewById(R.id.alpha)).getProgress());
    }

    @Test
    public void colourTapPaintsTheColourLayerAndStaysChosen() {
        ColorPicker picker = openRunning().findViewById(R.id.color_picker);
        // Child 4 holds 2196F3, fifth in the picker's list, shown on the layer with alpha byte
        // 0x80.
        picker.getChildAt(4).performClick();
        assertEquals(0x802196F3, color(layers().get(0)));
        assertEquals("2196F3", prefs().getString(COLOR_CODE, null));

        ColorPicker reopened = open().findViewById(R.id.color_picker);
        // The check mark comes back from the saved position, and the first swatch stays unmarked.
        assertEquals("\u2713", ((TextView) reopened.getChildAt(4)).getText().toString());
        assertEquals("", ((TextView) reopened.getChildAt(0)).getText().toString());
    }

    @Test
    public void xiaomiHelpOpensOnTheFirstStartOnly() {
        ShadowBuild.setManufacturer("Xiaomi");
        open();
        Intent help = shadowOf(app()).getNextStartedActivity();
        assertEquals(XiaomiPermissionActivity.class.getName(), help.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(XiaomiPermissionActivity.class, help).setup().get().findViewById(android.R.id.content);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("MIUI"));

        // The first start cleared the flag, so a second start opens nothing.
        open();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
