package com.zenvolix.controlcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class HBRecorder {
    Context context;
    HBRecorderListener listener;
    Intent settings;

    public HBRecorder(Context context, HBRecorderListener listener) {
        this.context = context;
        this.listener = listener;
        settings = new Intent(context, RecordingService.class);
        // RecordingService sends this once it is destroyed, when the recorder has finished the file
        settings.putExtra("complete", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                HBRecorder.this.listener.HBRecorderOnComplete();
            }
        });
    }

    public void setOutputPath(String path) {
        settings.putExtra("path", path);
    }

    public void setAudioBitrate(int audioBitrate) {
        settings.putExtra("audioBitrate", audioBitrate);
    }

    public void isAudioEnabled(boolean audio) {
        settings.putExtra("audio", audio);
    }

    public void setAudioSamplingRate(int audioSamplingRate) {
        settings.putExtra("audioSamplingRate", audioSamplingRate);
    }

    public void shouldShowNotification(boolean showNotification) {
        settings.putExtra("notification", showNotification);
    }

    public void setNotificationTitle(String title) {
        settings.putExtra("title", title);
    }

    public void setNotificationSmallIcon(int icon) {
        settings.putExtra("icon", icon);
    }

    public void setNotificationDescription(String description) {
        settings.putExtra("description", description);
    }

    public void onActivityResult(int resultCode, Intent data, Context context) {
        settings.putExtra("resultCode", resultCode);
        settings.putExtra("data", data);
    }

    public void startScreenRecording(Intent data) {
        context.startService(settings.putExtra("data", data));
    }

    // RecordingService stops and releases the recorder when it is destroyed, which completes the file, then tells the listener
    public void stopScreenRecording() {
        context.stopService(new Intent(context, RecordingService.class));
    }
}
