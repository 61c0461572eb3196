/*
 * Opens whichever activity the manifest marks as launcher, renders its window and writes it to a
 * PNG file. Native graphics mode is needed so that drawing on the Canvas fills the bitmap with
 * real pixels.
 */
package com.evrinia.daman.screenlantern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.evrinia.daman.screenlantern.Host.app;

/**
 * The start, not part of the test run: opens the activity that the manifest names as launcher and
 * saves its screen as target/screen.png. Run it with mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start and resume so the decor view has a
        // measured size; a width or height of 0 would make createBitmap throw.
        View screen = Robolectric.buildActivity(activity, launcher).setup().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
