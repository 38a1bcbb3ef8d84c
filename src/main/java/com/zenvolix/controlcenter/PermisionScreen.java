/*
 * Gates entry to MainActivity behind four grants: drawing overlays, changing system settings,
 * notification-listener access, and the runtime pair of storage-write and microphone. onCreate
 * reads each grant into a boolean flag, copies the flags into four checkboxes through updateUI,
 * and wires each row and checkbox to the matching system settings screen or runtime request.
 * Results come back through onActivityResult (overlay, write settings, notification listener) or
 * onRequestPermissionsResult (storage). Each callback re-reads or sets the flags, calls updateUI
 * again and then movetonextActivity, which opens MainActivity only once all four flags are true.
 * The skip link opens a confirmation dialog whose Yes button opens MainActivity whatever the flags
 * hold.
 */
package com.zenvolix.controlcenter;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermisionScreen extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the runtime
     * storage request uses the separate code 100, matched in onRequestPermissionsResult.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE=1,WRITE_PERMISSION_REQ_CODE=2,NOTIF_PERMISSION_REQ_CODE=3;
    /**
     * Grant state for overlays, write settings and notification-listener access; together with
     * storage these are the four flags that movetonextActivity requires and updateUI copies into
     * the checkboxes.
     */
    boolean drawpermission,settings,notification;

    TextView tx_candrawoverlay,tx_writesettings,tx_notificationaccess,tx_storage;
    CheckBox ch_candrawoverlay,ch_writesettings,ch_notificationaccess,ch_storage;

    boolean storage=false;
    /**
     * Both entries feed the single storage flag, which becomes true only when every entry is
     * granted, so the storage checkbox also stands for microphone access.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    String permissions_Notification = Manifest.permission.ACCESS_NOTIFICATION_POLICY;
    int admob_inter_attempts = 0;

    /**
     *
     * @return true if the app may modify system settings (always true below API 23). Otherwise, returns false.
     */

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkSystemWritePermission() {
        boolean retVal;
        // Settings.System.canWrite exists only from API 23, so it is reached only behind this
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
        }else{
            retVal=true;
        }

        return retVal;

    }
    /**
     * Only reads state and never prompts. storage becomes true only when no entry is missing; with
     * WRITE_EXTERNAL_STORAGE granted and RECORD_AUDIO denied, permissionsNeeded holds one entry
     * and storage stays false.
     */
    public void checkPermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(p);
        }
        if (!permissionsNeeded.isEmpty()){
            storage=false;
        }else{
            storage=true;

        }


    }

    /**
     * Derives notification from the ACCESS_NOTIFICATION_POLICY runtime check; any result other
     * than PERMISSION_GRANTED leaves the flag false.
     */
    private void checkPermissionsNotification() {
        int result = ContextCompat.checkSelfPermission(this, permissions_Notification);
        if (result != PackageManager.PERMISSION_GRANTED)
            notification=false;
        else{
            notification=true;
        }
    }


    /**
     *Moves to next activity when all the permissions are granted by user.
     */
    public void movetonextActivity(){
        // Called at the end of every result callback. This screen is not finished here, so it
        // stays beneath MainActivity in the task.
        if(settings&&drawpermission&&storage&&notification){


            startActivity(new Intent(this, MainActivity.class));


        }
    }


    /**
     * Prompts only for the entries not yet granted, so the system dialog never re-asks for one
     * already held; when nothing is missing, no request is made and no result callback arrives.
     * The code 100 must match the case in onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(p);
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    100);
        }
    }

    /**
     * Looks for this package in the secure setting enabled_notification_listeners, which lists the
     * enabled listener components joined by colons. The match is a plain substring test on the
     * package name. A null value counts as not granted, and releases below API 18 always give
     * false.
     */
    public boolean isNotificationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ContentResolver contentResolver = getContentResolver();
            String enabledNotificationListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners");
            if(Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners") != null){
                return enabledNotificationListeners.contains(getPackageName());

            }
            else{
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * Opens the system notification-listener screen. onActivityResult then reads the grant back
     * from the listener setting under NOTIF_PERMISSION_REQ_CODE and ignores the result code.
     */
    public void requestNotificationPermission(){
        Intent intent=new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        startActivityForResult(intent,NOTIF_PERMISSION_REQ_CODE);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_activity);
        // Overlay and write-settings grants are per-app toggles only from API 23; below that, both
        // flags are taken as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settings=checkSystemWritePermission();
            drawpermission=Settings.canDrawOverlays(this);


        }
        else{
            settings=true;
            drawpermission=true;
        }
        checkPermissions();
        checkPermissionsNotification();
        // This overwrites what checkPermissionsNotification just stored, so the listener setting,
        // not ACCESS_NOTIFICATION_POLICY, decides the notification flag.
        if(!isNotificationEnabled()){
            notification=false;
        }
        else{
            notification=true;
        }
        LinearLayout lay_checkoverlay=findViewById(R.id.lay_checkoverlay);
        LinearLayout lay_changesettings=findViewById(R.id.lay_changesetting);
        LinearLayout lay_notification=findViewById(R.id.lay_notification);
        LinearLayout lay_storage=findViewById(R.id.lay_storage);
        TextView tx_skip=findViewById(R.id.tx_skip);

        tx_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setdialogforpermissionnotgranted();
            }
        });

        ch_candrawoverlay=findViewById(R.id.per_checkoverlay);
        ch_writesettings=findViewById(R.id.per_changesetting);
        ch_notificationaccess=findViewById(R.id.per_notification);
        ch_storage=findViewById(R.id.per_storage);
        tx_candrawoverlay=findViewById(R.id.tx_overlay);
        tx_writesettings=findViewById(R.id.tx_settings);
        tx_notificationaccess=findViewById(R.id.tx_notification);
        tx_storage=findViewById(R.id.tx_storage);





        // Runs before any checkbox listener is attached, so these first setChecked calls cannot
        // launch a settings screen or a permission request.
        updateUI();

        // Each permission has a row and a checkbox. The row opens the grant screen, or shows a
        // toast when the permission is already granted, while the checkbox acts only when it turns
        // checked.
        lay_checkoverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawpermission==false) {
                    Intent intent = new Intent(Settings  .ACTION_MANAGE_OVERLAY_PERMISSION);
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                }else{
                    Toast.makeText(PermisionScreen.this, "Permission is already granted", Toast.LENGTH_SHORT).show();

                }
            }
        });
        // Only a change to checked does anything. Unchecking leaves both the flag and the box as
        // they are. The setChecked(true) branch runs on a box that is already checked, so it fires
        // no further callback.
        ch_candrawoverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    if (drawpermission == false) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                    } else {
                        ch_candrawoverlay.setChecked(true);

                    }
                }
            }
        });

        lay_changesettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(settings==false) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package URI points the write-settings screen at this app.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, WRITE_PERMISSION_REQ_CODE);
                }else{
                    Toast.makeText(PermisionScreen.this, "Permission is already granted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ch_writesettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking a box whose permission is granted reaches the else-if branch and
                // re-checks it, so a granted item cannot be shown as unchecked. Unchecking one
                // that is missing does nothing.
                if (b && settings == false) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));

                    startActivityForResult(intent, WRITE_PERMISSION_REQ_CODE);
                } else if (settings) {
                    ch_writesettings.setChecked(true);

                }
            }
        });
        lay_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(storage==false) {
                    requestStoragePermissions();
                }else{
                    Toast.makeText(PermisionScreen.this, "Permission is already granted", Toast.LENGTH_SHORT).show();

                }
            }
        });
        ch_storage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same pattern as the write-settings box, but the answer arrives in
                // onRequestPermissionsResult rather than onActivityResult.
                if(b && storage == false){
                    requestStoragePermissions();

                }else if(storage){
                    ch_storage.setChecked(true);

                }

            }
        });


        lay_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(notification==false)
                    requestNotificationPermission();
                else{
                    Toast.makeText(PermisionScreen.this, "Permission is already granted", Toast.LENGTH_SHORT).show();

                }
            }
        });
        ch_notificationaccess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same pattern again; the result comes back through onActivityResult with
                // NOTIF_PERMISSION_REQ_CODE.
                if (b && notification == false) {
                    requestNotificationPermission();
                } else if (notification) {
                    ch_notificationaccess.setChecked(true);

                }
            }
        });



    }

    /**
     * Yes starts MainActivity whatever the four flags hold and leaves this screen beneath it; No
     * only dismisses the dialog and keeps the user here.
     */
    public void setdialogforpermissionnotgranted() {

        AlertDialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Permissions")
                .setMessage("Some of the features will not work. Are you sure you want to skip granting Permissions?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {



                        startActivity(new Intent(PermisionScreen.this, MainActivity.class));
                        dialog.dismiss();

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        dialog.dismiss();
                    }
                });

        dialog = builder.show();


    }


    /**
     * When called from the result callbacks, the listeners are already attached. A box that turns
     * unchecked reports b false, which no listener acts on. A box that turns checked matches a
     * granted flag, so no request is launched again.
     */
    public void updateUI(){
        if(notification==false) {
            ch_notificationaccess.setChecked(false);
        } else{
            ch_notificationaccess.setChecked(true);

        }
        if(settings==false) {
            ch_writesettings.setChecked(false);
        } else{
            ch_writesettings.setChecked(true);

        }
        if(drawpermission==false) {
            ch_candrawoverlay.setChecked(false);
        } else{
            ch_candrawoverlay.setChecked(true);

        }
        if(storage==false) {
            ch_storage.setChecked(false);
        } else{
            ch_storage.setChecked(true);

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Both settings-screen branches re-read the overlay and write-settings grants, and neither
        // looks at resultCode. Below API 23 the flags keep the true values set in onCreate.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                drawpermission=Settings.canDrawOverlays(this);
                settings=checkSystemWritePermission();
            }
                updateUI();

            movetonextActivity();
        }
        else if (requestCode == WRITE_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                drawpermission=Settings.canDrawOverlays(this);
                settings=checkSystemWritePermission();

            }
            updateUI();

            movetonextActivity();

        } else if (requestCode == NOTIF_PERMISSION_REQ_CODE) {
            // The grant is read back from the listener setting, as in onCreate.
            if(!isNotificationEnabled()) {
                notification=false;
            } else{
                notification=true;
            }
            updateUI();

            movetonextActivity();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 from requestStoragePermissions is handled; any other code returns before
        // updateUI and movetonextActivity.
        switch (requestCode) {
            case 100: {
                // only the missing permissions were requested, so the result count may vary
                boolean allGranted = grantResults.length > 0;
                // An empty grantResults, which Android delivers when the request is interrupted,
                // leaves allGranted false through its initial value.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED)
                        allGranted = false;
                }
                // A denial only shows a toast; storage keeps its false value and updateUI unchecks
                // the box again.
                if (allGranted) {

                    storage=true;
                } else {
                    Toast.makeText(PermisionScreen.this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                return;
        }

        updateUI();

        // Reached only for code 100; with the other three flags already true, this opens
        // MainActivity.
        movetonextActivity();


    }
    @Override
    protected void onResume() {

        super.onResume();
    }
}
