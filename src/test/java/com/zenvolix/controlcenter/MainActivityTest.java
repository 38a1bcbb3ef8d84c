package com.zenvolix.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ImageView handleButton() {
        return (ImageView) ((ViewGroup) Host.handle()).getChildAt(0);
    }

    String startedBy(Runnable action) {
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(Host.app()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void eachControlReachesTheRunningController() throws Exception {
        Host.startController();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.pos_right).performClick();
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ((WindowManager.LayoutParams) Host.handle().getLayoutParams()).gravity);

        main.findViewById(R.id.col_7).performClick();
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#e74c3c"), PorterDuff.Mode.SRC_IN),
                handleButton().getDrawable().getColorFilter());

        SeekBar alpha = main.findViewById(R.id.main_alpha);
        alpha.setProgress(40);
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        assertEquals(0.4f, handleButton().getAlpha(), 0.001f);

        main.findViewById(R.id.main_toggle).performClick();
        assertNull(Host.panel());
        assertNull(Host.handle());

        main.findViewById(R.id.main_controls).performClick();
        assertEquals(Activity_Controls.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_music).performClick();
        assertEquals(Activity_Music.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_recording).performClick();
        assertEquals(Activity_ScreenRecording.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void controllerStartsOnlyWhenOnPermittedAndNotRunning() {
        final Application app = Host.app();
        Host.grantAll();
        app.getSharedPreferences(ShareConstant.share_pref, Context.MODE_PRIVATE).edit().putBoolean(ShareConstant.share_appToggle, false).commit();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(app).getNextStartedService());

        // turned on while it does not run
        assertEquals(Controller.class.getName(), startedBy(() -> main.findViewById(R.id.main_toggle).performClick()));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, Controller.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        assertNull(startedBy(() -> Robolectric.buildActivity(MainActivity.class).setup()));

        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(startedBy(() -> Robolectric.buildActivity(MainActivity.class).setup()));
    }

    @Test
    public void bootAndControllerRestartStartItWhenOnAndPermitted() throws Exception {
        ServiceController<Controller> controller = Host.startController();
        // Controller's own onDestroy asks for the restart
        assertEquals(Controller.class.getName(), startedBy(controller::destroy));
        assertEquals(Controller.class.getName(), startedBy(() -> Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED))));

        ShadowSettings.setCanDrawOverlays(false);
        assertNull(startedBy(() -> Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED))));
        ShadowSettings.setCanDrawOverlays(true);
        Host.app().getSharedPreferences(ShareConstant.share_pref, Context.MODE_PRIVATE).edit().putBoolean(ShareConstant.share_appToggle, false).commit();
        assertNull(startedBy(() -> Host.app().sendBroadcast(new Intent("com.aya.restart").setPackage(Host.app().getPackageName()))));
    }
}
