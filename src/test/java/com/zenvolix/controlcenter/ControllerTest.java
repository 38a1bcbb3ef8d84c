package com.zenvolix.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowService;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    static final int[] CONTROLS = {R.id.im_control_1, R.id.im_control_2, R.id.im_control_3, R.id.im_control_4, R.id.im_control_5};
    Application app = RuntimeEnvironment.getApplication();
    ContentResolver settings = app.getContentResolver();

    private SharedPreferences.Editor edit() {
        return app.getSharedPreferences(ShareConstant.share_pref, Context.MODE_PRIVATE).edit();
    }

    private int setting(String name) {
        return Settings.System.getInt(settings, name, -1);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** DOWN, MOVE, UP on the view laid out 20x100, or on the handle window if null. */
    private void touch(View view, float x, float y, float toX, float toY) {
        if (view == null) view = Host.handle();
        else view.layout(0, 0, 20, 100);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** Taps the panel's view and returns the status line. */
    private String click(int id) {
        Host.panel().findViewById(id).performClick();
        return ((TextView) Host.panel().findViewById(R.id.status_updater)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) Host.panel().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private ImageView handleButton() {
        return (ImageView) ((ViewGroup) Host.handle()).getChildAt(0);
    }

    private void assertOpen(View panel, boolean open) {
        assertEquals(open ? View.VISIBLE : View.GONE, panel.getVisibility());
        assertEquals(open, Host.handle() == null);
        if (open) assertEquals(0f, Math.abs(panel.getTranslationX()) + Math.abs(panel.getTranslationY()), 0);
    }

    private void addCamera(String id, boolean flash) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera(id, camera);
    }

    private void assertSelecting(int selector) {
        Intent selecting = started();
        assertEquals(Activity_Selecting.class.getName(), selecting.getComponent().getClassName());
        assertEquals(selector, selecting.getIntExtra("selector", -1));
        assertTrue(selecting.getBooleanExtra("from_service", false));
    }

    @Test
    public void eachEdgeHandleOpensThePanelByADragInwardAndEachCloserClosesIt() throws IOException {
        ServiceController<Controller> controller = Host.startController();
        int windows = Host.windows().size();
        ShadowService service = shadowOf(controller.startCommand(0, 2).get());
        assertEquals(windows, Host.windows().size()); // a second start keeps the one panel and handle
        assertEquals(1, service.getLastForegroundNotificationId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(service.getLastForegroundNotification().contentIntent).getSavedIntent().getComponent().getClassName());
        Bitmap blurred = ((BitmapDrawable) Host.panel().findViewById(R.id.sc_cap).getBackground()).getBitmap();
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 20, blurred.getWidth());
        assertEquals(0xff336699, blurred.getPixel(3, 3));

        int[] gravities = {Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.RIGHT | Gravity.CENTER_VERTICAL};
        int[][] inward = {{0, -100}, {100, 0}, {-100, 0}};
        for (int edge = 0; edge < 3; edge++) {
            edit().putInt(ShareConstant.share_appPosition, edge).commit();
            View panel = Host.panel();
            assertEquals(gravities[edge], ((WindowManager.LayoutParams) Host.handle().getLayoutParams()).gravity);
            touch(null, 160, 230, 160 + inward[edge][0], 230 + inward[edge][1]);
            assertOpen(panel, true);
            touch(panel.findViewById(R.id.lay_close), 2, 10, 2, 40);
            assertOpen(panel, true);
            Runnable[] closers = {() -> panel.findViewById(R.id.ov_close).performClick(),
                    () -> touch(panel.findViewById(R.id.lay_close), 2, 10, 2, 60),
                    () -> panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))};
            closers[edge].run();
            idle();
            assertOpen(panel, false);
            touch(null, 160, 230, 160 - inward[edge][0], 230 - inward[edge][1]);
            assertOpen(panel, false);
        }
    }

    @Test
    public void handleTakesEachColourAndTheTransparency() throws IOException {
        Host.startController();
        int[] colours = {0xff1abc9c, 0xff2ecc71, 0xff3498db, 0xff9b59b6, 0xff34495e, 0xfff39c12, 0xffe74c3c, 0xffbdc3c7};
        for (int colour = 1; colour <= 8; colour++) {
            edit().putInt(ShareConstant.share_appBackground, colour).commit();
            assertEquals(colours[colour - 1], ((PorterDuffColorFilter) handleButton().getDrawable().getColorFilter()).getColor());
        }
        edit().putFloat(ShareConstant.share_alpha, 0.3f).commit();
        assertEquals(0.3f, handleButton().getAlpha(), 0);
    }

    @Test
    public void quickTogglesSwitchAndSayWhatTheyDid() throws IOException {
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 1);
        Host.startController();
        int[] toggles = {R.id.im_wifi, R.id.im_synchronize, R.id.ly_lockorientation, R.id.im_bluetooth, R.id.im_aeroplane};
        String[] said = {"Wifi is disabled.", "Synchronization is enabled.", "Screen Rotation is locked.",
                "Bluetooth is not supported by your device.", "Enable/disable Airplane Mode."};
        for (int i = 0; i < toggles.length; i++) assertEquals(said[i], click(toggles[i]));
        click(R.id.bt_nightmode);
        assertFalse(app.getSystemService(WifiManager.class).isWifiEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(0, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(UiModeManager.MODE_NIGHT_YES, app.getSystemService(UiModeManager.class).getNightMode());
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, started().getAction());
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        idle();
        assertEquals(R.drawable.aa_aeroplane_on, icon(R.id.im_aeroplane));
    }

    @Test
    public void togglesSwitchBackAndAMissingScreenIsReported() throws IOException {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 0);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        ContentResolver.setMasterSyncAutomatically(true);
        UiModeManager mode = app.getSystemService(UiModeManager.class);
        mode.setNightMode(UiModeManager.MODE_NIGHT_YES);
        Host.startController();
        assertEquals(R.drawable.aa_nightmodeon, icon(R.id.bt_nightmode));
        int[] toggles = {R.id.im_wifi, R.id.im_synchronize, R.id.ly_lockorientation, R.id.im_bluetooth, R.id.im_bluetooth};
        String[] said = {"Wifi is enabled.", "Synchronization is disabled.", "Screen Rotation is enabled.",
                "Bluetooth is enabled.", "Bluetooth is disabled."};
        for (int i = 0; i < toggles.length; i++) assertEquals(said[i], click(toggles[i]));
        click(R.id.bt_nightmode);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(UiModeManager.MODE_NIGHT_NO, mode.getNightMode());

        shadowOf(app).checkActivities(true);
        assertEquals("Unable to Enable/disable Airplane Mode.", click(R.id.im_aeroplane));
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        idle();
        assertEquals(R.drawable.aa_aeroplane_off, icon(R.id.im_aeroplane));
    }

    @Test
    public void slidersShowAndSetBrightnessAndVolume() throws IOException {
        AudioManager audio = app.getSystemService(AudioManager.class);
        int music = AudioManager.STREAM_MUSIC;
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
        audio.setStreamVolume(music, 5, 0);
        Host.startController();
        BoxedVertical brightness = Host.panel().findViewById(R.id.bt_screnbrightness);
        BoxedVertical volume = Host.panel().findViewById(R.id.bt_volume);
        assertEquals(100, brightness.value);
        assertEquals(5, volume.value);
        touch(brightness, 2, 90, 2, 50);
        assertEquals(128, setting(Settings.System.SCREEN_BRIGHTNESS));
        touch(volume, 2, 90, 2, -50);
        assertEquals(audio.getStreamMaxVolume(music), audio.getStreamVolume(music));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void bothShortcutRowsLieInsideTheOpenedPanel() throws IOException {
        Host.startController();
        edit().putString(ShareConstant.share_controlName, "[\"Flashlight\",\"Calculator\",\"Clock\",\"Camera\","
                + "\"ScreenShot\",\"Record Setup\",\"Flashlight\",\"Clock\"]").commit();
        touch(null, 160, 230, 260, 230);
        View panel = Host.panel();
        View secondRow = panel.findViewById(R.id.lay_ctr4_8);
        int[] at = new int[2];
        secondRow.getLocationInWindow(at);
        assertOpen(panel, true);
        assertEquals(View.VISIBLE, secondRow.getVisibility());
        assertTrue(at[1] + secondRow.getHeight() <= panel.getHeight());
    }

    @Test
    public void screenTimeoutPickReachesTheSettingInMilliseconds() throws IOException {
        Host.startController();
        click(R.id.bt_screntimeout);
        Intent picker = started();
        assertEquals(Activitytimeoutselection.class.getName(), picker.getComponent().getClassName());
        Activitytimeoutselection activity = Robolectric.buildActivity(Activitytimeoutselection.class, picker).setup().get();
        ((ListView) activity.findViewById(R.id.timeout_list)).performItemClick(null, 4, 0);
        assertEquals(300000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void defaultShortcutsLaunchTheChosenAppOrAskForOne() throws IOException {
        Host.startController();
        View panel = Host.panel();
        String[] defaults = {"Flashlight", "Calculator", "Clock", "Camera"};
        for (int i = 0; i < 4; i++) assertEquals(defaults[i], panel.findViewById(CONTROLS[i]).getTag());
        assertEquals(View.GONE, panel.findViewById(R.id.lay_ctr4_8).getVisibility());
        click(R.id.im_control_4);
        assertSelecting(0);
        panel.findViewById(R.id.im_control_3).performLongClick();
        assertSelecting(2);
        edit().putString(ShareConstant.ctr_calculator, app.getPackageName()).commit();
        click(R.id.im_control_2);
        assertEquals(SplashScreen.class.getName(), started().getComponent().getClassName());

        PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = "com.example.nolauncher";
        shadowOf(app.getPackageManager()).installPackage(noLauncher);
        edit().putString(ShareConstant.ctr_camera, noLauncher.packageName).commit();
        click(R.id.im_control_4);
        assertNull(started());
    }

    @Test
    public void savedShortcutsSkipRemovedAppsAndFillTheSecondRow() throws IOException {
        Host.startController();
        String pkg = app.getPackageName(); // an installed app with a launcher activity
        edit().putString(ShareConstant.share_controlName,
                "[\"" + pkg + "\",\"gone.app\",\"Clock\",\"Flashlight\",\"Camera\",\"Calculator\"]").commit();
        View panel = Host.panel();
        String[] shown = {pkg, "Clock", "Flashlight", "Camera", "Calculator"};
        for (int i = 0; i < 5; i++) assertEquals(shown[i], panel.findViewById(CONTROLS[i]).getTag());
        assertEquals(View.GONE, panel.findViewById(R.id.im_control_6).getVisibility());
        click(R.id.im_control_1);
        assertEquals(SplashScreen.class.getName(), started().getComponent().getClassName());

        edit().putString(ShareConstant.share_controlName, "[\":jordan:\"]").commit();
        assertEquals(View.GONE, Host.panel().findViewById(R.id.lay_ctr1_4).getVisibility());
    }

    @Test
    public void flashlightShortcutTurnsTheTorchOnAndOff() throws IOException {
        addCamera("0", false);
        addCamera("1", true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        Host.startController();
        assertEquals("FlashLight is turned ON", click(R.id.im_control_1));
        Intent torch = shadowOf(app).getNextStartedService();
        assertEquals(FL_Lollipop.class.getName(), torch.getComponent().getClassName());
        ServiceController<FL_Lollipop> service = Robolectric.buildService(FL_Lollipop.class, torch).create().startCommand(0, 1);
        assertTrue(shadowOf(cameras).getTorchMode("1"));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = torch.getComponent();
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertEquals("FlashLight is turned OFF", click(R.id.im_control_1));
        assertEquals(torch.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        assertFalse(shadowOf(cameras).getTorchMode("1"));
    }

    @Test
    public void withoutAFlashUnitTheUserIsTold() {
        addCamera("0", false);
        Robolectric.buildService(FL_Lollipop.class).create().startCommand(0, 1).destroy();
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1234);
        assertEquals("Cannot access flashlight", notice.extras.getString(Notification.EXTRA_TITLE));
        // the pre-Lollipop torch is not restarted with no intent once its process is gone
        Intent on = new Intent(app, FlashlightService.class).putExtra("checker", FlashlightService.ACTION_TURN_ON);
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(FlashlightService.class).create().get().onStartCommand(on, 0, 1));
    }
}
