/*
 * Restarts the Controller service after device boot or on the custom "com.aya.restart" broadcast.
 * It does so only when the appToggle preference is on, the device runs API 23 or later, and both
 * the overlay and write-settings grants are held. Both actions run the same nested checks. On API
 * 26 and later the service is started as a foreground service; earlier releases use startService.
 */
package com.zenvolix.controlcenter;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

public class PowerBroadReceiver extends BroadcastReceiver {

    /**
     * Returns Settings.System.canWrite from API 23; onReceive calls it only after its own API 23
     * check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean checkSystemWritePermission(Context ctx) {
        boolean retVal;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(ctx);
        }else{
            retVal=true;
        }
        return retVal;

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context ctx, Intent intent) {

        String action = intent.getAction();
        SharedPreferences sp= ctx.getSharedPreferences(ShareConstant.share_pref, Context.MODE_PRIVATE);
        // Read from the app's private preference file, falling back to
        // ShareConstant.default_appToggle when never saved; when false, neither action starts
        // anything.
        boolean appToggle = sp.getBoolean(ShareConstant.share_appToggle, ShareConstant.default_appToggle);

        if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) ) {
            if (appToggle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(ctx)) {
                    if (checkSystemWritePermission(ctx)) {
                        // From API 26 a background start must use startForegroundService, which
                        // also requires the service to call startForeground shortly after it
                        // starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ctx.startForegroundService(new Intent(ctx, Controller.class));

                        }
                        else{
                            ctx.startService(new Intent(ctx, Controller.class));

                        }
                    }
                }
            }


        } else if (action.equalsIgnoreCase("com.aya.restart")) {
            if (appToggle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                if (Settings.canDrawOverlays(ctx)) {
                    if (checkSystemWritePermission(ctx)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ctx.startForegroundService(new Intent(ctx, Controller.class));

                        }
                        else{
                            ctx.startService(new Intent(ctx, Controller.class));

                        }
                    }
                }
            }
        }
    }
}
