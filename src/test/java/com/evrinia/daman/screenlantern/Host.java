/*
 * Stands in for the system around ScreenLanternService in Robolectric tests and gives tests read
 * access to what the service shows. run drains the intents the app has started into one shared
 * service instance. Because that instance is static, tests must clear it with reset after each
 * test. The other helpers read the shared preferences, the overlay views in the window manager and
 * notification 1.
 */
package com.evrinia.daman.screenlantern;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrinia.daman.screenlantern.service.ScreenLanternService;
import com.evrinia.daman.screenlantern.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part in the tests: runs each intent that the app starts in one service, and
 * destroys that service when it is stopped.
 */
public final class Host {

    private static ServiceController<ScreenLanternService> service;

    public static void run() {
        ShadowApplication app = shadowOf(app());
        // Idling the main looper first delivers pending sends and broadcasts, which may queue more
        // service starts.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            // One instance serves every intent, like a started service that stays up between
            // commands.
            if (service == null) {
                service = Robolectric.buildService(ScreenLanternService.class).create();
            }
            service.withIntent(intent).startCommand(0, 0);
            // Each recorded stop is read once, after the command that caused it, so the next
            // intent builds a fresh service.
            if (app.getNextStoppedService() != null) {
                reset();
            }
        }
    }

    public static void reset() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences(Constants.SP_KEY, Context.MODE_PRIVATE);
    }

    /** The service's overlay layers in the order it adds them: the colour layer, then the dim layer. */
    public static List<View> layers() {
        List<View> layers = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(WindowManager.class))).getViews()) {
            // Only SurfaceView overlays count, so other windows in the window manager are left
            // out.
            if (view instanceof SurfaceView) {
                layers.add(view);
            }
        }
        return layers;
    }

    public static int color(View layer) {
        return ((ColorDrawable) layer.getBackground()).getColor();
    }

    public static Notification notification() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** The notification's own layout as the status bar shows it. */
    public static View notificationView() {
        // Applying the RemoteViews gives real views whose clicks fire the layout's pending
        // intents.
        return notification().contentView.apply(app(), new FrameLayout(app()));
    }

    public static CharSequence notificationText() {
        return ((TextView) notificationView().findViewById(R.id.text)).getText();
    }
}
