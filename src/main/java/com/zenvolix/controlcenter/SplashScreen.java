/*
 * Plays a splash animation on two images, then opens either the main screen or a permission
 * screen. onCreate records the current state of settings-write access, overlay drawing,
 * notification-listener access and two runtime permissions in boolean flags, initialises the
 * Google Mobile Ads SDK, and starts both animations. Each animation's end listener sets its own
 * flag and calls movetonextActivity, which navigates only once both animations have ended. The
 * permission flags are set once, before the animations start, and are not rechecked, so the chosen
 * destination reflects the state at creation.
 */
package com.zenvolix.controlcenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class SplashScreen extends AppCompatActivity {
    ImageView ic_splash,text_splash;
    Animation animX,animY;
    /**
     * Set by the two animation end listeners. Navigation waits until both are true, whichever
     * animation finishes last.
     */
    boolean animEndedX=false;
    boolean animEndedY=false;
    public String TAG="button_mapper";
    /**
     * All four permission flags are filled in onCreate and read together by movetonextActivity.
     */
    public boolean drawPermission=false;
    public boolean notificationPermission=false;
    public boolean settingsPermission=false;
    public boolean otherPermissions=false;
    /**
     * Runtime permissions checked by checkPermissions. Every one must be granted for
     * otherPermissions to be true.
     */
    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};
    String permissions_Notification=Manifest.permission.ACCESS_NOTIFICATION_POLICY;
    int admob_inter_attempts=0;

    /**
     * Below API 23 there is no per-app write-settings grant to check, so it returns true. From API
     * 23 on it asks Settings.System.canWrite.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) retVal = Settings.System.canWrite(this);
        return retVal;
    }
    /**
     * Collects each entry of permissions that is not yet granted and sets otherPermissions to true
     * only when that list is empty. It checks the permissions but never requests them.
     */
    private void checkPermissions() {
        List<String> permissionsNotGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNotGranted.add(permission);
            }
        }
        if (!permissionsNotGranted.isEmpty()) {
            otherPermissions=false;
        }else
        {
            otherPermissions=true;
        }
    }

    /**
     * Called from both end listeners. The first call finds only one animation flag set and does
     * nothing. The second call opens MainActivity if all four permission flags are true and
     * PermisionScreen otherwise. finish keeps the splash out of the back stack.
     */
    public void movetonextActivity() {
        if (animEndedX && animEndedY && drawPermission && notificationPermission && settingsPermission && otherPermissions) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (animEndedX && animEndedY && (!drawPermission || !notificationPermission ||!settingsPermission ||!otherPermissions)) {
            Intent intent = new Intent(this, PermisionScreen.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Reports whether this package name appears in the secure setting that lists enabled
     * notification listeners. It returns false below API 18 or when that setting is absent. The
     * test is a substring match on the raw setting text.
     */
    public boolean isNotificationEnabled() {
        if (Build.VERSION.SDK_INT < 18 || Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners") == null)
            return false;
        else return Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners").contains(getPackageName());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_intersoft);
        // Overlay and write-settings grants exist only from API 23. On older versions both flags
        // count as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkSystemWritePermission()) {
                settingsPermission = false;
            } else {
                settingsPermission = true;
            }
        if (!Settings.canDrawOverlays(this)) {
            drawPermission = false;
        } else {
            drawPermission = true;
        }
        }else
        {
            drawPermission=true;
            settingsPermission=true;
        }
        checkPermissions();
        if (isNotificationEnabled()) {
            notificationPermission=true;
        } else {
            notificationPermission=false;
        }
        // Initialises the ads SDK with the app id from resources before the splash animations run.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));


        animX= AnimationUtils.loadAnimation(this,R.anim.anim_x);
        animY= AnimationUtils.loadAnimation(this,R.anim.anim_y);
        Animation.AnimationListener listenerX=new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animEndedX =true;
                Log.i(TAG,"X ended");
                movetonextActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        Animation.AnimationListener listenerY=new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animEndedY =true;
                Log.i(TAG,"Y ended");
                movetonextActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        animX.setAnimationListener(listenerX);
        animY.setAnimationListener(listenerY);
         ic_splash=findViewById(R.id.splash_im1);
        text_splash=findViewById(R.id.splash_im2);
        // Each image runs its own animation, so the two end callbacks arrive separately and can
        // come in either order.
        ic_splash.setAnimation(animX);
        text_splash.setAnimation(animY);
        ic_splash.startAnimation(animX);
        text_splash.startAnimation(animY);

    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
