/*
 * Switches the camera flash on or off as a torch in response to start commands. Each start reads a
 * "checker" extra: the turn-on value runs fillFields to open the camera and set torch flash mode,
 * then alter(true) starts the preview, while any other value goes to alter(false), which stops the
 * preview and releases the camera. The camera handle and the canWork flag are shared by
 * fillFields, alter and onDestroy, so fillFields must run before alter(true). Each change is
 * announced with a local broadcast, and when the flash is missing or the camera cannot be opened,
 * a notification is posted instead.
 */
package com.zenvolix.controlcenter;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FlashlightService extends Service {
    /**
     * Open only while the torch is on and null otherwise, which lets fillFields reopen it and lets
     * onDestroy skip the release.
     */
    Camera camera;
    /**
     * Only fillFields sets this, so a turn-off request uses the value from the last turn-on and
     * stays false if no turn-on has come yet.
     */
    boolean canWork = false;
    public static final String ACTION_TURN_ON = "com.inso.buttonMapper.TURN_ON";
    public static final String ACTION_TURN_OFF = "com.inso.buttonMapper.TURN_OFF";


    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind; the service is driven only through onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    public void onDestroy() {

        // Frees the camera if the torch was still on when the service stops.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        super.onDestroy();
    }

    /**
     * Sends only within this app, with call_camera set to 0 for on and 1 for off.
     */
    private void sendMessage(boolean isOn) {

        Intent sendIntent = new Intent("com.in_so.event.cameraphone.detector");
        if (isOn) {
            sendIntent.putExtra("call_camera", 0);
        } else {
            sendIntent.putExtra("call_camera", 1);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Any value other than ACTION_TURN_ON, including ACTION_TURN_OFF, counts as a turn-off.
        String checker = (String) intent.getExtras().get("checker");
        if (checker.equals(ACTION_TURN_ON)) {
            fillFields();
            alter(true);
        } else {
            alter(false);
        }

        // The system will not recreate the service after killing it, so the torch state is not
        // restored.
        return START_NOT_STICKY;
    }

    private void alter(boolean isOn) {
        if (canWork) {
            try {
                if (isOn) {
                    camera.startPreview();
                    sendMessage(true);
                } else {
                    // The camera is fully released and nulled, so the next turn-on goes through
                    // Camera.open again.
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    sendMessage(false);
                }
            } catch (Exception e) {
            }

        } else if (isOn) {

            // Only a turn-on reports a missing flash, and a turn-off in that state does nothing.
            notifyUser(this);
        }
    }


    /**
     * The fixed id 1234 means repeated failures replace one notification instead of stacking.
     */
    static void notifyUser(Context ctx) {


        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.aa_torch_off)
                .setContentTitle("Cannot access flashlight")
                .setContentText("Camera application may be running in a background application.");

        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1234, builder.build());


    }


    private void fillFields() {
        canWork = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (canWork) {
            if (camera == null) {
                try {

                    camera = Camera.open();
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                } catch (Exception e) {

                    notifyUser(this);
                }
            }
        } else {

            notifyUser(this);
        }


    }
}
