package com.zenvolix.controlcenter;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The music player picked in Activity_Music, and the panel's music controls driving its media session. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    static final String PLAYER = "com.example.player";
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE);
    List<String> keys = new ArrayList<>();

    /** Installs an app with a launcher activity and a MEDIA_BUTTON receiver. */
    private void installPlayer(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        ComponentName button = new ComponentName(pkg, pkg + ".MediaButton");
        pm.addReceiverIfNotPresent(button).nonLocalizedLabel = label;
        pm.addIntentFilterForReceiver(button, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
    }

    /**
     * Lists an active session of PLAYER playing title with art. Robolectric's session binder drops media keys,
     * so the session is a binder that records them in keys.
     */
    private MediaController playerSession(String title) {
        Binder binder = new Binder();
        ISessionController session = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, m, args) -> {
                    if (m.getName().equals("sendMediaButton")) {
                        KeyEvent e = (KeyEvent) args[1];
                        return keys.add((e.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + e.getKeyCode());
                    }
                    if (m.getName().equals("asBinder")) return binder;
                    return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                });
        MediaController controller = new MediaController(app, new MediaSession.Token(0, session));
        shadowOf(controller).setPackageName(PLAYER);
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).build());
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        return controller;
    }

    private static List<String> presses(int... codes) {
        List<String> keys = new ArrayList<>();
        for (int code : codes) keys.addAll(Arrays.asList("down " + code, "up " + code));
        return keys;
    }

    private void tap(int id) {
        Host.panel().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) Host.panel().findViewById(id)).getText().toString();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent assertChooserOpened() {
        Intent chooser = nextActivity();
        assertEquals(Activity_Music.class.getName(), chooser.getComponent().getClassName());
        assertTrue(chooser.getBooleanExtra("abid", false));
        return chooser;
    }

    /** The list of Activity_Music's last dialog, checked against labels. */
    private ListView chooser(String... labels) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> shown = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getCount(); k++) shown.add(list.getAdapter().getItem(k).toString());
        assertEquals(Arrays.asList(labels), shown);
        return list;
    }

    @Test
    public void withAccessTheDialogListsMediaButtonAppsSortedAndSavesTheChoice() {
        Host.grantAll();
        installPlayer(PLAYER, "Zed Player");
        installPlayer("com.example.alpha", "Alpha Music");
        Robolectric.buildActivity(Activity_Music.class, new Intent(app, Activity_Music.class).putExtra("abid", true)).setup();

        chooser("Alpha Music", "Zed Player").performItemClick(null, 1, 1);
        assertEquals(PLAYER, prefs.getString(ShareConstant.share_musicPlayer, ""));
        assertEquals(PLAYER + ".MediaButton", prefs.getString(ShareConstant.share_musicActivity, ""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAccessATapLeadsToListenerSettingsAndTheListOnReturn() {
        installPlayer(PLAYER, "Zed Player");
        Activity music = Robolectric.buildActivity(Activity_Music.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        music.findViewById(R.id.ly_musicPlayer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(music).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());

        Host.grantAll();
        shadowOf(music).receiveResult(settings, Activity.RESULT_OK, null);
        chooser("Zed Player");
    }

    @Test
    public void thePanelShowsThePlayersSessionAndSendsItMediaKeys() throws Exception {
        prefs.edit().putString(ShareConstant.share_musicPlayer, PLAYER).commit();
        installPlayer(PLAYER, "Zed Player");
        MediaController session = playerSession("First Song");
        Host.startController();

        assertEquals("First Song", text(R.id.music_name));
        assertSame(session.getMetadata().getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART),
                ((BitmapDrawable) ((ImageView) Host.panel().findViewById(R.id.music_icon)).getDrawable()).getBitmap());
        tap(R.id.mu_play);
        tap(R.id.mu_next);
        tap(R.id.mu_previous);
        assertEquals(presses(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS), keys);

        shadowOf(session).executeOnMetadataChanged(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Second Song").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Second Song", text(R.id.music_name));
    }

    @Test
    public void aSessionThatStartsAfterThePanelIsPickedUp() throws Exception {
        prefs.edit().putString(ShareConstant.share_musicPlayer, PLAYER).commit();
        installPlayer(PLAYER, "Zed Player");
        Host.startController();

        playerSession("Late Song");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Late Song", text(R.id.music_name));
        tap(R.id.mu_play);
        assertEquals(presses(KeyEvent.KEYCODE_HEADSETHOOK), keys);
    }

    @Test
    @Config(shadows = RefusedSessions.class)
    public void whenTheSystemRefusesTheSessionsPlayStartsThePlayer() throws Exception {
        prefs.edit().putString(ShareConstant.share_musicPlayer, PLAYER).commit();
        installPlayer(PLAYER, "Zed Player");
        Host.startController();
        tap(R.id.mu_play);
        assertEquals(new ComponentName(PLAYER, PLAYER + ".Main"), nextActivity().getComponent());
    }

    /** The system's session service when the listener's access is not in force: it refuses. */
    @Implements(MediaSessionManager.class)
    public static class RefusedSessions extends ShadowMediaSessionManager {
        @Implementation
        protected void addOnActiveSessionsChangedListener(MediaSessionManager.OnActiveSessionsChangedListener listener, ComponentName name) {
            throw new SecurityException("Missing permission to control media.");
        }
    }

    @Test
    public void playWithNoPlayerOpensActivityMusicWhoseChoiceThenPlays() throws Exception {
        installPlayer(PLAYER, "Zed Player");
        playerSession("First Song");
        Host.startController();

        tap(R.id.mu_play);
        assertEquals("No app assigned for Music.", text(R.id.status_updater));
        Robolectric.buildActivity(Activity_Music.class, assertChooserOpened()).setup();
        chooser("Zed Player").performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("First Song", text(R.id.music_name));
        tap(R.id.mu_play);
        assertEquals(presses(KeyEvent.KEYCODE_HEADSETHOOK), keys);
    }

    @Test
    public void withoutASessionPlayStartsThePlayerAndWithoutAccessOpensActivityMusic() throws Exception {
        prefs.edit().putString(ShareConstant.share_musicPlayer, PLAYER).commit();
        installPlayer(PLAYER, "Zed Player");
        Host.startController();

        tap(R.id.mu_next);
        assertEquals("First Play a Music", ShadowToast.getTextOfLatestToast());
        tap(R.id.mu_play);
        assertEquals(new ComponentName(PLAYER, PLAYER + ".Main"), nextActivity().getComponent());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", null);
        tap(R.id.mu_play);
        assertEquals("Music need Notification Permission.", text(R.id.status_updater));
        assertChooserOpened();
    }

    @Test
    public void aLongPressOnTheMusicViewsOpensActivityMusicAndIsConsumed() throws Exception {
        Host.startController();
        for (int id : new int[]{R.id.over_musicContainer, R.id.music_icon, R.id.music_name, R.id.mu_play, R.id.mu_next, R.id.mu_previous}) {
            assertTrue(Host.panel().findViewById(id).performLongClick());
            assertEquals(Activity_Music.class.getName(), nextActivity().getComponent().getClassName());
        }
    }
}
