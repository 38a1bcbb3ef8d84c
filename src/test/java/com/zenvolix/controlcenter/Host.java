package com.zenvolix.controlcenter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.List;

/** What the tests share: the device's grants, and the app started as the user starts it. */
class Host {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantAll() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/" + NotificationListener.class.getName());
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Grants everything, sets a wallpaper, opens MainActivity and runs the Controller service it starts. */
    static ServiceController<Controller> startController() throws IOException {
        grantAll();
        Bitmap wallpaper = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(0xff336699);
        WallpaperManager.getInstance(app()).setBitmap(wallpaper);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app()).getNextStartedService();
        ServiceController<Controller> controller = Robolectric.buildService(Controller.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Application.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The panel, activity_overlap, as Controller added it. */
    static View panel() {
        for (View v : windows()) {
            if (v.getId() == R.id.overlay_rlayout) return v;
        }
        return null;
    }

    /** The window that holds the handle on the screen's edge. */
    static View handle() {
        for (View v : windows()) {
            if (v instanceof RelativeLayout && v.getId() != R.id.overlay_rlayout) return v;
        }
        return null;
    }
}
