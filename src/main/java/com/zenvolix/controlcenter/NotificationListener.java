package com.zenvolix.controlcenter;

import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.view.KeyEvent;

public class NotificationListener extends NotificationListenerService implements RemoteController.OnClientUpdateListener {
    private final IBinder mBinder = new RCBinder();
    private RemoteController mRemoteController;
    private RemoteController.OnClientUpdateListener mExternalClientUpdateListener;

    public class RCBinder extends Binder {
        public NotificationListener getService() {
            return NotificationListener.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // the system binds the listener itself, the app's own bindService gets the RCBinder
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    public void setExternalClientUpdateListener(RemoteController.OnClientUpdateListener listener) {
        mExternalClientUpdateListener = listener;
    }

    public void registerRemoteController() {
        if (mRemoteController != null) ((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterRemoteController(mRemoteController);
        mRemoteController = new RemoteController(this, this);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).registerRemoteController(mRemoteController);
    }

    @Override
    public void onDestroy() {
        if (mRemoteController != null) ((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterRemoteController(mRemoteController);
        super.onDestroy();
    }

    public boolean sendMusicKeyEvent(int keyCode) {
        if (mRemoteController == null) {
            return false;
        }
        boolean down = mRemoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        boolean up = mRemoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return down && up;
    }

    @Override
    public void onClientChange(boolean clearing) {
        if (mExternalClientUpdateListener != null) mExternalClientUpdateListener.onClientChange(clearing);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        if (mExternalClientUpdateListener != null) mExternalClientUpdateListener.onClientPlaybackStateUpdate(state);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        if (mExternalClientUpdateListener != null)
            mExternalClientUpdateListener.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs, speed);
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        if (mExternalClientUpdateListener != null) mExternalClientUpdateListener.onClientTransportControlUpdate(transportControlFlags);
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        if (mExternalClientUpdateListener != null) mExternalClientUpdateListener.onClientMetadataUpdate(metadataEditor);
    }
}
