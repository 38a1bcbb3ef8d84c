package com.zenvolix.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as Android does: the launcher's SplashScreen, then each intent it is handed on to.
 * The README names it as the start command; it prints the path it took.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Application app = RuntimeEnvironment.getApplication();

    /** Launches SplashScreen, lets its animations end and returns the activity it starts. */
    Intent launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing()); // Back from the next screen does not return to a spent splash
        System.out.println("start: " + launcher.getComponent().getShortClassName() + " -> " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void withPermissionsTheStartReachesMainActivityWhichStartsController() {
        Host.grantAll();
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, next).setup();
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("start: MainActivity -> " + service.getComponent().getShortClassName());
        assertEquals(Controller.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void withoutPermissionsTheStartReachesPermisionScreen() {
        Intent next = launch();
        assertEquals(PermisionScreen.class.getName(), next.getComponent().getClassName());
    }
}
