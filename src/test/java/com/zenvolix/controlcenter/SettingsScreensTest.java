package com.zenvolix.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    SharedPreferences prefs = Host.app().getSharedPreferences(ShareConstant.share_pref, Context.MODE_PRIVATE);

    void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(Host.app().getPackageManager()).installPackage(info);
    }

    @Before
    public void apps() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.notes", "Notes", 0);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
    }

    String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.apps_heading)).getText().toString();
    }

    void clickAdd(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.add_control).performClick();
    }

    @Test
    public void shortcutsMoveBetweenTheListsAndAreSavedPaddedToEight() {
        List<Runnable> loadingApps = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loadingApps::add);
        Activity_Controls controls = Robolectric.buildActivity(Activity_Controls.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.onBackPressed(); // the lists cannot be touched before the apps are in
        assertTrue(loading.isShowing());
        loadingApps.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        ListView added = controls.findViewById(R.id.listView1);
        ListView toAdd = controls.findViewById(R.id.listView2);
        assertEquals(4, added.getAdapter().getCount());
        assertEquals("Flashlight", title(added, 0));
        // the built-ins not added, then the installed apps that are not the system's
        assertEquals("ScreenShot", title(toAdd, 0));
        assertEquals("Record Setup", title(toAdd, 1));
        assertEquals("Control Center", title(toAdd, 2));
        assertEquals("Notes", title(toAdd, 3));
        assertEquals(4, toAdd.getAdapter().getCount());

        clickAdd(toAdd, 3);
        assertEquals("[\"Flashlight\",\"Calculator\",\"Clock\",\"Camera\",\"com.example.notes\",\":jordan:\",\":jordan:\",\":jordan:\"]",
                prefs.getString(ShareConstant.share_controlName, ""));
        clickAdd(added, 0);
        assertEquals("Flashlight", title(toAdd, 0));
        assertEquals("[\"Calculator\",\"Clock\",\"Camera\",\"com.example.notes\",\":jordan:\",\":jordan:\",\":jordan:\",\":jordan:\"]",
                prefs.getString(ShareConstant.share_controlName, ""));
    }

    @Test
    public void savedShortcutsSkipRemovedAppsAndStopAtEight() {
        prefs.edit().putString(ShareConstant.share_controlName, "[\"Flashlight\",\"com.example.gone\",\"Camera\",\"Clock\","
                + "\"Calculator\",\"ScreenShot\",\"Record Setup\",\"com.example.notes\"]").commit();
        Activity_Controls controls = Robolectric.buildActivity(Activity_Controls.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView added = controls.findViewById(R.id.listView1);
        assertEquals(7, added.getAdapter().getCount());
        assertEquals("Camera", title(added, 1));

        ListView toAdd = controls.findViewById(R.id.listView2);
        clickAdd(toAdd, 0);
        assertEquals(8, added.getAdapter().getCount());
        clickAdd(toAdd, 0);
        assertEquals("Maximum number of Added Control should not be more than 8", ShadowToast.getTextOfLatestToast());
        assertEquals(8, added.getAdapter().getCount());
    }

    @Test
    public void theChosenAppIsSavedForItsShortcutAndThePanelShownAgain() {
        Intent intent = new Intent(Host.app(), Activity_Selecting.class).putExtra("selector", 1).putExtra("from_service", true);
        Activity_Selecting selecting = Robolectric.buildActivity(Activity_Selecting.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select Calculator App", selecting.getSupportActionBar().getTitle());

        selecting.findViewById(R.id.se_add).performClick();
        assertEquals("First select app before closing", ShadowToast.getTextOfLatestToast());
        assertFalse(selecting.isFinishing());

        ListView list = selecting.findViewById(R.id.se_list);
        int notes = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("com.example.notes".equals(selecting.app_objects.get(i).get_saver())) notes = i;
        }
        View row = list.getAdapter().getView(notes, null, list);
        list.performItemClick(row, notes, 0);
        selecting.findViewById(R.id.se_add).performClick();
        assertEquals("com.example.notes", prefs.getString(ShareConstant.ctr_calculator, ""));
        assertTrue(prefs.getBoolean(ShareConstant.share_showWindow, false));
        assertTrue(selecting.isFinishing());
    }

    @Test
    public void recordingSettingsAreSaved() {
        Activity_ScreenRecording screen = Robolectric.buildActivity(Activity_ScreenRecording.class).setup().get();
        CheckBox audio = screen.findViewById(R.id.chk_record);
        assertTrue(audio.isChecked());
        assertEquals(ShareConstant.default_location, ((TextView) screen.findViewById(R.id.txt_saveLocation)).getText().toString());
        screen.findViewById(R.id.rec_audio).performClick();
        assertFalse(audio.isChecked());
        assertFalse(prefs.getBoolean(ShareConstant.share_recorAudio, true));

        screen.findViewById(R.id.rec_filename).performClick();
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        formats.getListView().performItemClick(null, 1, 1);
        assertEquals("ddMMyyyy_HHmmss", prefs.getString(ShareConstant.share_fileName, ""));
        assertEquals("ddMMyyyy_HHmmss", ((TextView) screen.findViewById(R.id.txt_filename)).getText().toString());

        screen.findViewById(R.id.rec_prefix).performClick();
        AlertDialog prefix = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) prefix.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("clip_");
        prefix.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("clip_", prefs.getString(ShareConstant.share_prefix, ""));
    }
}
