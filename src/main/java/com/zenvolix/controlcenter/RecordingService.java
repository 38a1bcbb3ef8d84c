/*
 * Records the screen to an MP4 file from a started service, driven by the extras of its start
 * intent. onStartCommand keeps that intent and may post a foreground notification. It then
 * configures and prepares a MediaRecorder, obtains a MediaProjection from the resultCode and data
 * extras, and mirrors the screen into the recorder's surface through a virtual display. A start
 * intent carrying the stop action instead writes a timestamp under the stop key, which
 * onSharedPreferenceChanged answers by stopping the recorder. onDestroy releases the recorder,
 * display and projection and signals the ResultReceiver passed as the complete extra.
 */
package com.zenvolix.controlcenter;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Fixed capture size shared by createVirtualDisplay and setVideoSize, so the virtual display
     * and the encoded video always match; only the screen's density is taken from the real
     * display.
     */
    private int mDisplayWidth = 480;
    private int mDisplayHeight = 640;
    private int mScreenDensity;
    private boolean mScreenSharing;
    public Context ctx;

    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mMediaRecorder;
    private Intent mSettings;

    @Override
    public int onStartCommand(Intent i, int FLAGS, int startID) {
        if (ShareConstant.share_stopRecording.equals(i.getAction())) {
            // the notification's tap: Controller answers this key by stopping the recording
            getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE).edit().putLong(ShareConstant.share_stopRecording, System.currentTimeMillis()).commit();
            return START_NOT_STICKY;
        }
        // Must be stored before initRecorder, which reads the audio, bitrate, sampling-rate and
        // path extras through mSettings.
        mSettings = i;
        if (i.getBooleanExtra("notification", false)) {
            // Notification id 2; tapping it sends the stop action back to this service, where the
            // branch above handles it.
            startForeground(2, new NotificationCompat.Builder(this, Controller.CHANNEL_ID)
                    .setSmallIcon(i.getIntExtra("icon", R.drawable.aa_recordingon))
                    .setContentTitle(i.getStringExtra("title"))
                    .setContentText(i.getStringExtra("description"))
                    .setContentIntent(PendingIntent.getService(this, 0, new Intent(this, RecordingService.class).setAction(ShareConstant.share_stopRecording), 0))
                    .build());
        }

        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        ctx = getApplication();
        mScreenDensity = metrics.densityDpi;
        // initRecorder configures a recorder only when none exists yet. When prepare fails,
        // stopSelf has already been called, and the projection is never requested.
        initRecorder();
        if (!prepareRecorder()) return START_NOT_STICKY;
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // With resultCode 0, which is RESULT_CANCELED, getMediaProjection returns null and
        // shareScreen takes its fallback branch.
        mMediaProjection = mProjectionManager.getMediaProjection(i.getIntExtra("resultCode", 0), i.getParcelableExtra("data"));

        shareScreen();

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The recorder is stopped only when a virtual display exists, that is after shareScreen
        // started it; stopping a recorder that never started throws.
        if (mVirtualDisplay != null) mMediaRecorder.stop();
        if (mMediaRecorder != null) mMediaRecorder.release();
        stopScreenSharing();
        destroyMediaProjection();
        // mSettings is set only by a start that was not a stop request, so a service created just
        // to deliver the stop action notifies no receiver.
        if (mSettings != null) ((ResultReceiver) mSettings.getParcelableExtra("complete")).send(0, null);
        super.onDestroy();
    }

    /**
     * prepare throws IllegalStateException when the configuration calls came in the wrong order,
     * and IOException when the output file cannot be opened.
     */
    private boolean prepareRecorder() {
        try {
            mMediaRecorder.prepare();
            return true;
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            stopSelf();
            return false;
        }
    }

    private VirtualDisplay createVirtualDisplay() {
        // AUTO_MIRROR makes the virtual display copy the default screen. It renders into the
        // recorder's input surface, which is valid only after prepare.
        return mMediaProjection.createVirtualDisplay("MainActivity",
                mDisplayWidth, mDisplayHeight, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
    }

    private void shareScreen() {
        // Without a projection the service starts Activitywithoutscreen in a new task, as a launch
        // from a non-activity context requires, and stops without starting the recorder.
        if (mMediaProjection == null) {
            startActivity(new Intent(ctx, Activitywithoutscreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            stopSelf();
            return;
        }

        mVirtualDisplay = createVirtualDisplay();
        mMediaRecorder.start();
    }

    /**
     * The calls follow MediaRecorder's required order: sources, then output format, then encoders
     * and their parameters, then the output file. With audio off, no audio source or encoder is
     * set, so the file holds only a video track at 512000 bit/s and 30 frames per second.
     */
    private void initRecorder() {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
            boolean audio = mSettings.getBooleanExtra("audio", false);
            if (audio) mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mMediaRecorder.setAudioEncodingBitRate(mSettings.getIntExtra("audioBitrate", 128000));
                mMediaRecorder.setAudioSamplingRate(mSettings.getIntExtra("audioSamplingRate", 44100));
            }
            mMediaRecorder.setVideoEncodingBitRate(512 * 1000);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setVideoSize(mDisplayWidth, mDisplayHeight);
            mMediaRecorder.setOutputFile(getFilePath());
        }
    }

    /**
     * Builds directory + separator + prefix + formatted time + .mp4. With path /sdcard/Rec, prefix
     * Rec_ and pattern HHmmss at 14:05:09, it gives /sdcard/Rec/Rec_140509.mp4. mkdir creates only
     * the last folder level, and null is returned when storage is not mounted or that folder
     * cannot be created.
     */
    public String getFilePath() {
        final String directory = mSettings.getStringExtra("path");
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, "Failed to get External Storage", Toast.LENGTH_SHORT).show();
            return null;
        }
        final File folder = new File(directory);
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdir();
        }
        if (success) {
            SharedPreferences spf = getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE);
            String filePath = directory + File.separator
                    + spf.getString(ShareConstant.share_prefix, ShareConstant.default_prefix) + getCurSysDate() + ".mp4";
            return filePath;
        } else {
            Toast.makeText(this, "Failed to create Recordings directory", Toast.LENGTH_SHORT).show();
            return null;
        }

    }

    public String getCurSysDate() {
        SharedPreferences spf = getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE);
        // The pattern comes from preferences; an invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        return new SimpleDateFormat(spf.getString(ShareConstant.share_fileName, ShareConstant.default_fileName)).format(new Date());
    }

    private void stopScreenSharing() {
        // Nothing is released before shareScreen creates the display; the projection is then left
        // to destroyMediaProjection.
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        destroyMediaProjection();
    }

    private void destroyMediaProjection() {
        // Clearing the field makes a second call do nothing, so onDestroy can call this after
        // stopScreenSharing already has.
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if(s.equals(ShareConstant.share_stopRecording)){
            // reset returns the recorder to its initial state after stop. mMediaProjection is
            // cleared first, so the destroyMediaProjection inside stopScreenSharing finds null and
            // does not call stop on it.
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaProjection=null;
            stopScreenSharing();
        }
    }
}
