/*
 * Gathers the panel's preference keys and default values with helpers that read and flip device
 * toggles. The Wi-Fi, Bluetooth, sync and night-mode helpers share one pattern: read the current
 * state, paint the matching on or off icon into the given ImageView, and flip the state and
 * repaint only when the perform flag is set. Some of them also return a code saying whether the
 * call switched the feature on. addtoselected turns a stored saver string into a SelectorObject,
 * and setimage later paints that object's icon, so the two must agree on the boolean drawable flag
 * and the saver value.
 */
package com.zenvolix.controlcenter;

import android.Manifest;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class ShareConstant {
    /**
     * Index-aligned with action_names: entry i is the icon for the built-in action named at index
     * i, the same pairs addtoselected assigns.
     */
    public static int[] action_drawables = {R.drawable.aa_torch_off, R.drawable.aa_camera,
            R.drawable.aa_calculator, R.drawable.aa_clock, R.drawable.aa_screenshot,
            R.drawable.aa_recordingoff};
    /**
     * The default_* fields hold starting values and the share_* fields hold string keys, paired by
     * their shared suffix, for example default_appStyle with share_appStyle.
     */
    public static int default_appStyle = 1;
    public static int default_appPosition = 1;
    public static float default_alpha = 0.8f;
    public static int default_appControls = 4;
    public static int default_appBackground = 3;
    public static boolean default_recordAudio = true;
    public static boolean default_showWindow = false;
    public static boolean default_appToggle = true;
    public static String share_screentimeout = "ccenter_timeout";
    public static String share_openWindow = "ccenter_openwindow";
    public static String share_alpha = "ccenter_alpha";
    public static String share_height = "ccenter_height";
    public static String share_width = "ccenter_width";
    public static String default_prefix = "recording_";
    public static String share_prefix = "ccenter_prefix";
    /**
     * Absolute path on the primary emulated storage, separate from the ControlCenter/Recordings
     * folder that createFolder makes.
     */
    public static String default_location = "/storage/emulated/0/ScreenRecord";
    public static String share_location = "ccenter_location";
    /**
     * A date-time pattern (year, month, day, then hour, minute, second), not a literal file name.
     */
    public static String default_fileName = "yyyyMMdd_HHmmss";
    public static String share_fileName = "ccenter_fileName";
    public static String share_recorAudio = "ccenter_audio";
    public static String share_showWindow = "ccenter_show";
    public static String share_pref = "ccenter_sharePref";
    public static String share_contolpref = "ccenter_controlsharePref";
    public static String share_appStyle = "ccenter_appStyle";
    public static String share_appPosition = "ccenter_appPosition";
    public static String share_appToggle = "ccenter_appToggle";
    public static String share_stopRecording = "ccenter_Recording";
    public static String share_musicActivity = "shr_musicActivity";
    public static String share_musicPlayer = "shr_musicPlayer";
    public static String share_num_numb = "ccenter_shareNumOpen";
    public static String share_appOrientation = "ccenter_appOrientation";
    public static String share_appBackground = "ccenter_appBackground";
    /**
     * Holds the same key string as share_showWindow, so both names address one preference entry.
     */
    public static String share_app = "ccenter_show";
    public static boolean default_appOrientation = true;
    public static int default_num_opened = 1;
    public static String share_controlName = "ccenter_controlName";
    /**
     * Sentinel strings: addtoselected uses the first as the title of an empty slot and the second
     * as the title when the stored package is no longer installed.
     */
    public static String defaul_controlNames_No = ":jordan:";
    public static String defaul_controlNames_Removed = ":morgan:";
    public static String ctr_calculator = "ctr_calculator";
    public static String ctr_clock = "ctr_clock";
    public static String ctr_camera = "ctr_camera";
    /**
     * These are the labels addtoselected matches, ignoring case, to choose a built-in icon.
     */
    public static String[] action_names = {"Flashlight", "Camera", "Calculator", "Clock",
            "ScreenShot", "Record Setup"};

    public void createFolder() {
        // The result is <external storage>/ControlCenter/Recordings; mkdirs also creates the
        // ControlCenter parent, and its boolean result is discarded.
        File f = new File(Environment.getExternalStorageDirectory() + "/" + "ControlCenter", "Recordings");
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public ArrayList<SelectorObject> controls_Retriever(Context context) {
        ArrayList<SelectorObject> control_objects = new ArrayList<>();
        return control_objects;
    }

    /**
     * Decodes a stored saver string. The empty-slot sentinel must match exactly, while built-in
     * names match ignoring case and the title keeps the caller's casing, so "camera" yields the
     * title "camera" with the camera icon. Built-ins get a resource id and a drawable flag of
     * true; any other string is taken as a package name and gets the app label and a flag of
     * false. A null input throws on the first equals call.
     */
    public SelectorObject addtoselected(Context context, String passed_saver) {
        SelectorObject selectorobject = new SelectorObject();
        if (passed_saver.equals(defaul_controlNames_No)) {
            // Only the title is set, so saver, icon and flag keep their field defaults.
            selectorobject.set_title(defaul_controlNames_No);
        } else if (passed_saver.equalsIgnoreCase("Flashlight")) {
            selectorobject.set_title(passed_saver);
            selectorobject.set_icon(R.drawable.aa_torch_off);
            selectorobject.set_saver(passed_saver);
            selectorobject.set_boolean_drawable(true);
        } else if (passed_saver.equalsIgnoreCase("Camera")) {
            selectorobject.set_title(passed_saver);
            selectorobject.set_icon(R.drawable.aa_camera);
            selectorobject.set_saver(passed_saver);
            selectorobject.set_boolean_drawable(true);
        } else if (passed_saver.equalsIgnoreCase("Calculator")) {
            selectorobject.set_title(passed_saver);
            selectorobject.set_icon(R.drawable.aa_calculator);
            selectorobject.set_saver(passed_saver);
            selectorobject.set_boolean_drawable(true);
        } else if (passed_saver.equalsIgnoreCase("Clock")) {
            selectorobject.set_title(passed_saver);
            selectorobject.set_icon(R.drawable.aa_clock);
            selectorobject.set_saver(passed_saver);
            selectorobject.set_boolean_drawable(true);
        } else if (passed_saver.equalsIgnoreCase("ScreenShot")) {
            selectorobject.set_title(passed_saver);
            selectorobject.set_icon(R.drawable.aa_screenshot);
            selectorobject.set_saver(passed_saver);
            selectorobject.set_boolean_drawable(true);
        } else if (passed_saver.equalsIgnoreCase("Record Setup")) {
            selectorobject.set_title(passed_saver);
            selectorobject.set_icon(R.drawable.aa_recordingoff);
            selectorobject.set_saver(passed_saver);
            selectorobject.set_boolean_drawable(true);
        } else {
            // Any other value is treated as an installed package name; the lookup throws
            // NameNotFoundException when no such package is installed.
            try {
                ApplicationInfo packageName = context.getPackageManager().getApplicationInfo(passed_saver,
                        PackageManager.GET_META_DATA);

                selectorobject.set_title((String) context.getPackageManager().getApplicationLabel(packageName));
                selectorobject.set_boolean_drawable(false);
                selectorobject.set_saver(passed_saver);
            } catch (PackageManager.NameNotFoundException e) {
                // Saver stays empty here, and only the removed-sentinel title marks the slot, so
                // callers can recognise an uninstalled app.
                selectorobject.set_title(defaul_controlNames_Removed);
                e.printStackTrace();
            }
        }
        return selectorobject;
    }

    /**
     * Returns 1 only when this call asked to switch Wi-Fi on. Turning it off, or only refreshing
     * the icon, returns 0. A disabling state counts as off, so acting while Wi-Fi is shutting down
     * requests enabling again. The icon is repainted right after the request, without waiting for
     * the adapter to reach the new state.
     */
    public int setWifiState(ImageView controler, boolean perform_action, Context context) {
        int action = 0;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifistate = wifiManager.getWifiState();
        if (wifistate == WifiManager.WIFI_STATE_DISABLING || wifistate == WifiManager.WIFI_STATE_DISABLED) {
            controler.setImageResource(R.drawable.aa_wifi_off);
            if (perform_action) {
                wifiManager.setWifiEnabled(true);
                controler.setImageResource(R.drawable.aa_wifi_on);
                action = 1;
            }
        } else {
            controler.setImageResource(R.drawable.aa_wifi_on);
            if (perform_action) {
                wifiManager.setWifiEnabled(false);
                controler.setImageResource(R.drawable.aa_wifi_off);
            }
        }
        return action;
    }

    /**
     * Sets the media stream to an absolute index, and FLAG_PLAY_SOUND plays the feedback tone;
     * value must stay within the range AudioManager reports for STREAM_MUSIC.
     */
    public void setVolume(Context context, int value) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_PLAY_SOUND);

    }

    /**
     * True on devices below Android M, where the permission is granted at install time, or when
     * READ_EXTERNAL_STORAGE has already been granted at runtime.
     */
    public boolean imagechecker(Context context) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public boolean getRotationScreenFromSettingsIsEnabled(Context context) {
        int rotation = 0;
        // If the setting is missing, rotation stays 0, so the method reports auto-rotate as off.
        try {
            rotation = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (rotation == 1) {
            return true;
        }
        return false;
    }

    /**
     * True when this app's package is among those the user has allowed as notification listeners.
     */
    public boolean isNotificationListenerServiceEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        return packageNames.contains(context.getPackageName());
    }

    public void setRotationScreenFromSettings(boolean flag, Context context) {
        try {
            // When auto-rotate is on, the current display rotation is first copied into
            // USER_ROTATION, so the screen holds its present orientation once rotation is locked.
            if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                WindowManager wndMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wndMgr.getDefaultDisplay();

                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.USER_ROTATION,
                        display.getRotation());
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
            } else {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 1);
            }
            // This last write decides the stored auto-rotate value: 1 for true, 0 for false.
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, flag ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the icon for the current UI night mode, and with perform_action requests the opposite
     * mode and repaints at once. Any mode other than MODE_NIGHT_YES, auto included, is treated as
     * off.
     */
    public void setNightMode(ImageView controler, boolean perform_action, Context context) {
        UiModeManager modeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (modeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
            controler.setImageResource(R.drawable.aa_nightmodeon);
            if (perform_action) {
                modeManager.enableCarMode(0);
                modeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
                controler.setImageResource(R.drawable.aa_nightmodeoff);
            }
        } else {
            controler.setImageResource(R.drawable.aa_nightmodeoff);
            if (perform_action) {
                modeManager.enableCarMode(0);
                modeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
                controler.setImageResource(R.drawable.aa_nightmodeon);
            }
        }
    }

    /**
     * Returns 0 when the adapter is left alone or switched off, and 1 when this call asked to
     * enable it. Returns 2 when the device lacks the Bluetooth feature; a toast is then shown and
     * the icon is left unchanged.
     */
    public int setBluetoothState(ImageView controler, boolean action_perform, Context context) {
        int action = 0;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
            if (BA.isEnabled()) {
                controler.setImageResource(R.drawable.aa_bt_on);
                if (action_perform) {
                    BA.disable();
                    controler.setImageResource(R.drawable.aa_bt_off);
                }
            } else {
                controler.setImageResource(R.drawable.aa_bt_off);
                if (action_perform) {
                    BA.enable();
                    controler.setImageResource(R.drawable.aa_bt_on);
                    action = 1;
                }
            }
        } else {
            Toast.makeText(context, "Bluetooth is not supported", Toast.LENGTH_SHORT).show();
            action = 2;
        }
        return action;
    }

    /**
     * Passes Integer.MAX_VALUE as the limit so every running service the system reports is
     * scanned, then compares fully qualified class names and returns true on the first match.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors addtoselected: built-in entries are drawn from their resource id, and others from
     * the installed app's icon, looked up by the saver package name. If that lookup fails, the
     * view keeps whatever image it already had.
     */
    public void setimage(ImageView controlImage, SelectorObject detail_object, Context context) {
        if (detail_object.get_boolean_drawable()) {
            controlImage.setImageResource(detail_object.get_icon());

        } else {
            try {
                controlImage.setImageDrawable(context.getPackageManager().getApplicationIcon(detail_object.get_saver()));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Switches brightness to manual mode first, since automatic brightness would otherwise keep
     * adjusting the level just written; SCREEN_BRIGHTNESS takes values from 0 to 255.
     */
    public void setScrenBrightnes(final int input_number, final Context applContext) {
        Settings.System.putInt(applContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(applContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                input_number);
    }

    /**
     * Reflects the global auto-sync switch and optionally flips it; returns true only when this
     * call turned sync on, and false when it turned sync off or only refreshed the icon.
     */
    public boolean setSynchronizationState(ImageView controler, boolean perform_action) {
        boolean action = false;
        if (ContentResolver.getMasterSyncAutomatically()) {
            controler.setImageResource(R.drawable.aa_synch_on);
            if (perform_action) {
                ContentResolver.setMasterSyncAutomatically(false);
                controler.setImageResource(R.drawable.aa_synch_off);
            }
        } else {
            controler.setImageResource(R.drawable.aa_synch_off);
            if (perform_action) {
                ContentResolver.setMasterSyncAutomatically(true);
                controler.setImageResource(R.drawable.aa_synch_on);
                action = true;
            }
        }
        return action;
    }
}
