package com.zenvolix.controlcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    // a screen asked for is also the next started activity
    ShadowActivity.IntentForResult asked(ShadowActivity shadow) {
        shadow.getNextStartedActivity();
        return shadow.getNextStartedActivityForResult();
    }

    boolean checked(Activity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    @Test
    public void eachRowAsksForItsPermissionAndAllGrantedOpensMainActivity() {
        // write settings is granted on this host, the other three are not
        PermisionScreen screen = Robolectric.buildActivity(PermisionScreen.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        assertFalse(checked(screen, R.id.per_checkoverlay));
        assertTrue(checked(screen, R.id.per_changesetting));
        assertFalse(checked(screen, R.id.per_notification));
        assertFalse(checked(screen, R.id.per_storage));

        screen.findViewById(R.id.lay_changesetting).performClick();
        assertEquals("Permission is already granted", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.lay_checkoverlay).performClick();
        ShadowActivity.IntentForResult overlay = asked(shadow);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertTrue(checked(screen, R.id.per_checkoverlay));

        screen.findViewById(R.id.lay_notification).performClick();
        ShadowActivity.IntentForResult notification = asked(shadow);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, notification.intent.getAction());
        Settings.Secure.putString(screen.getContentResolver(), "enabled_notification_listeners",
                screen.getPackageName() + "/" + NotificationListener.class.getName());
        shadow.receiveResult(notification.intent, Activity.RESULT_OK, null);
        assertTrue(checked(screen, R.id.per_notification));
        assertNull(shadow.getNextStartedActivity());

        screen.findViewById(R.id.lay_storage).performClick();
        assertArrayEquals(storage, shadow.getLastRequestedPermission().requestedPermissions);
        shadow.getNextStartedActivity(); // the system's permission dialog
        screen.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(screen, R.id.per_storage));
        assertNull(shadow.getNextStartedActivity());

        screen.onRequestPermissionsResult(100, storage, granted);
        assertTrue(checked(screen, R.id.per_storage));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipConfirmsThenOpensMainActivityAndNoStays() {
        PermisionScreen screen = Robolectric.buildActivity(PermisionScreen.class).setup().get();
        screen.findViewById(R.id.tx_skip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.tx_skip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
