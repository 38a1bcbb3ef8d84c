/*
 * Runs as a foreground Android service that draws a control panel over other apps and opens it
 * when the user drags a small edge handle. onStartCommand loads the saved settings and, when the
 * feature is enabled, update_on_UI adds two windows: a full-screen panel kept off-screen and the
 * handle at the bottom, left or right edge chosen by app_iconPosition. populateUI wires the
 * panel's toggles, sliders, shortcut tiles and music controls, and clicks go through onClick and
 * appClick_Controls. The close paths slide the panel back out and re-add the handle. Preference
 * changes are handled in onSharedPreferenceChanged, which usually tears both windows down and
 * rebuilds them. The static projection grant fields feed screenshots and screen recording.
 */
package com.zenvolix.controlcenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.RemoteController;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static com.zenvolix.controlcenter.ShareConstant.*;

public class Controller extends Service implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener {

    /**
     * Notification channel id, passed both when the channel is created and when the notification
     * is built, so the two stay in step.
     */
    public static final String CHANNEL_ID = "ControlCenterChannel";
    /**
     * Helper created in onStartCommand; the system toggles, tile images and settings writes used
     * throughout go through it.
     */
    ShareConstant share_cons;
    SharedPreferences prefs;
    /**
     * Editor used by onSharedPreferenceChanged to reset the one-shot open and show flags after
     * acting on them.
     */
    SharedPreferences.Editor edts;

    /**
     * Application context assigned in onStartCommand; most methods read it, so they assume
     * onStartCommand has already run.
     */
    Context ctx;
    /**
     * Recorder instance built each time recording starts; the stop branch of appClick_Controls
     * uses the same instance, so it is only set after one start.
     */
    HBRecorder hbRecorder;
    Animation record_anim;

    /**
     * Handle window. It is removed from the window manager while the panel is open, and the close
     * paths add it back.
     */
    private RelativeLayout parent_layout;
    private WindowManager windowManager;
    /**
     * overlayView is the full-screen panel window. Between uses it is hidden with GONE and also
     * pushed off-screen by translation, so opening means both making it visible and animating the
     * translation back to 0.
     */
    private View overlayView, overlayBackground;

    //// RunTime Variables
    RelativeLayout over_linear;
    LinearLayout ly_rclose;
    private ImageView move_button, close_button;
    /**
     * im_record is not looked up in populateUI. onClick sets it to the tapped tile before a Record
     * Setup action, so the recording animation plays on that tile.
     */
    ImageView im_bg, im_musicIcon, im_next, im_play, im_previous, im_record, im_orientation_bg, im_orientation_icon, im_aeroplane;
    TextView tx_musicName, status_update;
    Animation inAnimation;
    Animation outAnimation;
    /**
     * Animators for the open slide, kept in fields so each new drag or open replaces the previous
     * one.
     */
    ObjectAnimator animation_bottom, animation_leftright;
    /**
     * Window layout params, rebuilt by initializeParams; the drag code changes their x or y, and
     * rebuilding them puts the handle back at its edge.
     */
    WindowManager.LayoutParams params_bottom, params_left_right;
    WindowManager.LayoutParams params_overlay;
    //// Values Added from the Settings
    boolean app_Toggle = true;
    /**
     * Position 0 places the handle at the bottom, 1 on the left and 2 on the right. Every layout,
     * drag and close branch switches on this value.
     */
    int app_iconSet = 1, app_iconBackground = 1, app_iconPosition = 0;
    /**
     * Brightness value in system setting units, read by getScrenBrightnes and changed by the
     * brightness slider.
     */
    int bright_level;
    boolean app_iconOrientation = true;
    /**
     * Resolved shortcut controls in tile order: index 0 belongs to im_control_1, up to index 7 for
     * im_control_8. onClick relies on this mapping.
     */
    ArrayList<SelectorObject> sb_controls;
    String control_apps, app_music;
    String app_musicActivity = "";
    /**
     * Tells the Record Setup control whether a tap starts or stops recording.
     */
    boolean recording = false;
    /**
     * True while closeontouch's slide-out runs, so that repeated close triggers during the
     * animation are ignored.
     */
    boolean anim_running = false;
    /**
     * Handle size in pixels computed by initializeParams for the current position.
     */
    int move_width = 0, move_height = 0;
    /**
     * Cleared when the flashlight is turned off in toggle_Flash.
     */
    boolean owncamera_runing = false;
    /**
     * Set true when an open slide starts and false when the panel closes.
     */
    public boolean view_opened = false;
    private RelativeLayout.LayoutParams img_params;
    /**
     * Opacity of the handle read from settings and applied with setAlpha in update_on_UI.
     */
    float move_alpha;
    /**
     * Placeholder volume and maximum; getVolume replaces them with the real stream values before
     * the slider uses them.
     */
    int musi_vol = 5, musi_max = 10;
    int app_width = 0, app_height = 0;
    boolean record_audio = false;

    /**
     * Music state chosen by the registration and session code. The play button in onClick branches
     * on it to decide between sending a key and launching the player app.
     */
    int musicSTATE;
    /**
     * Distinct integer codes, only ever compared with one another through musicSTATE.
     */
    private static final int STATE_NOPERMISSION = 37;
    private static final int STATE_NOMUSICPLAYER = 1, STATE_NOMUSICPLAYERSelected = 4;
    private static final int STATE_NOMUSICDATA = 2;
    private static final int STATE_MUSICDATA = 3;
    //////Music player
    public List<MediaController> list_activesessions;
    /**
     * Listener service reached through binding on older platforms; it stays null until
     * onServiceConnected runs.
     */
    private NotificationListener mNotificationListenerService;
    MediaSessionManager im_manager;
    /**
     * Session of the chosen player app, found by assigning_controllers; next, previous and play
     * key events are sent to it.
     */
    MediaController im_controller;
    private MediaSessionManager.OnActiveSessionsChangedListener media_activesessionlistener;
    private MediaController.Callback media_callback;
    //Projection
    public static Intent projectiondata;
    public static int projectionresultCode;
    /**
     * Set when a screenshot is requested with the panel open. The close animation checks it at its
     * end, so the capture runs after the panel has slid off-screen.
     */
    boolean takescreenshot = false;
    public int app_screntimeout = 0;


    //// Notification
    public void postNotification() {

        // Builds the collapsed and expanded custom layouts of the foreground notification from
        // layout resources.
        RemoteViews smallViews = new RemoteViews(getPackageName(), R.layout.notification_small);
        RemoteViews largeViews = new RemoteViews(getPackageName(), R.layout.notification_large);

        // On O and later a notification must name an existing channel, so the channel is
        // registered before building.
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(smallViews)
                .setCustomBigContentView(largeViews)
                .setContentIntent(contentIntent)
                .build();
        // Promotes the service to the foreground with notification id 1. onStartCommand only calls
        // this on O and later.
        startForeground(1, notification);
    }

    /**
     * Registers the service channel. Calling this on every start is harmless because the system
     * keeps a single channel per id.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Conrtol Center";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs on every start request. It reloads all settings and listens for later changes, but
     * builds the windows only when the feature is enabled and overlayView is still null, so
     * repeated starts do not stack duplicate windows.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) postNotification();
        prefs = getSharedPreferences(share_pref, MODE_PRIVATE);
        edts = prefs.edit();
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Each setting falls back to its default from ShareConstant when it has never been saved;
        // size and name fields fall back to 0 or an empty string.
        app_Toggle = prefs.getBoolean(share_appToggle, default_appToggle);
        app_iconSet = prefs.getInt(share_appStyle, default_appStyle);
        app_iconBackground = prefs.getInt(share_appBackground, default_appBackground);
        app_iconPosition = prefs.getInt(share_appPosition, default_appPosition);
        app_iconOrientation = prefs.getBoolean(share_appOrientation, default_appOrientation);
        app_width = prefs.getInt(share_width, 0);
        app_height = prefs.getInt(share_height, 0);
        move_alpha = prefs.getFloat(share_alpha, default_alpha);
        control_apps = prefs.getString(share_controlName, "");
        app_music = prefs.getString(share_musicPlayer, "");
        app_musicActivity = prefs.getString(share_musicActivity, "");
        record_audio = prefs.getBoolean(share_recorAudio, default_recordAudio);

        // Must be set before initAnimations and update_on_UI, which load resources and services
        // through ctx.
        ctx = getApplication();
        record_anim = AnimationUtils.loadAnimation(Controller.this, R.anim.fade_record);
        share_cons = new ShareConstant();

        // Panel slide animations are loaded here, before any window exists.
        initAnimations();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // overlayView is only null before the first build, so later start commands leave the
        // existing windows alone.
        if (app_Toggle && overlayView == null) {
            update_on_UI();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    ////////////////////// For Music Manager


    public boolean isNotificationEnabled() {
        // Reports whether this package is among the enabled notification listeners. It checks
        // whether the secure setting, a list of enabled listener components, contains the package
        // name, and returns false below JELLY_BEAN_MR2 or when the setting is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return (Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners") != null
                    && Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners").contains(this.getPackageName()));
        }
        return false;
    }


    /////For Post Lollipop


    public void initializeMusicParamsPostlollipop() {
        // Detaches the listener and callback of an earlier call first. Without this, each call
        // from setMusicPlayer would add another listener and callback pair.
        if (im_manager != null) im_manager.removeOnActiveSessionsChangedListener(media_activesessionlistener);
        if (im_controller != null) im_controller.unregisterCallback(media_callback);
        // Fires when the set of active media sessions changes. It replaces the list and looks
        // again for the chosen player's session.
        media_activesessionlistener = new MediaSessionManager.OnActiveSessionsChangedListener() {
            @Override
            public void onActiveSessionsChanged(List<MediaController> mediaController) {
                // Locks on the service, like the initial query in
                // intializeMusicPlayerPostlollipop, so the list is not replaced while it is being
                // scanned.
                synchronized (Controller.this) {
                    list_activesessions = mediaController;
                    assigning_controllers();
                }
            }
        };
        // Sends play or pause state changes to the play icon and track changes to the title and
        // art views.
        media_callback = new MediaController.Callback() {
            @Override
            public void onPlaybackStateChanged(final PlaybackState state) {
                super.onPlaybackStateChanged(state);
                onPlaybackStateUpdate(state.getState());
            }

            @Override
            public void onMetadataChanged(final MediaMetadata metadata) {
                super.onMetadataChanged(metadata);
                constructMetadataPostlollipop(metadata);
            }
        };
        // The listener and callback must exist before registration, because registration hands
        // them to the session manager.
        intializeMusicPlayerPostlollipop();

    }

    /**
     * Registers for session changes and reads the current sessions using the NotificationListener
     * component as the credential. The platform rejects this with a SecurityException unless that
     * listener is enabled; the catch then marks no music player.
     */
    public void intializeMusicPlayerPostlollipop() {
        im_manager = (MediaSessionManager) ctx.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (im_manager == null) {
            musicSTATE = STATE_NOMUSICPLAYER;
        } else {
            try {
                ComponentName name = new ComponentName(ctx, NotificationListener.class);
                im_manager.addOnActiveSessionsChangedListener(media_activesessionlistener, name);
                synchronized (Controller.this) {
                    list_activesessions = im_manager.getActiveSessions(name);
                    // An empty list marks no player, but assigning_controllers still runs and can
                    // keep an earlier controller.
                    if (list_activesessions.size() == 0) musicSTATE =STATE_NOMUSICPLAYER;
                    assigning_controllers();
                }
            } catch (Throwable e) {
                musicSTATE = STATE_NOMUSICPLAYER;
            }
        }
    }

    /**
     * Looks for the session whose package equals the saved player package. Each match becomes
     * im_controller, gets its metadata shown and has the callback registered, so with several
     * matches the last one wins.
     */
    public void assigning_controllers() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                for (MediaController mediaController : list_activesessions) {
                    if (mediaController.getPackageName().equals(app_music)) {
                        im_controller = mediaController;
                        musicSTATE = STATE_MUSICDATA;
                        constructMetadataPostlollipop(mediaController.getMetadata());
                        mediaController.registerCallback(media_callback);
                    }
                }
            } catch (Throwable e) {
                // Failures while scanning are swallowed, and the null check below still runs.
                e.getMessage();
            }
            // im_controller keeps its earlier value when no session matches now, so this check
            // only marks no player if none was ever found.
            if (im_controller == null) musicSTATE = STATE_NOMUSICPLAYER;
        }
    }

    /**
     * Shows the title and art of the current track. A blank title leaves the old text. For art, a
     * URI string comes first, then the embedded bitmap, then an ImageLoad lookup by artist, album
     * and title when imagechecker allows it.
     */
    public void constructMetadataPostlollipop(MediaMetadata metadata) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                String album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);

                String albumarturi = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);

                // Blank or null titles are skipped, so a metadata update without a title keeps the
                // previous name on screen.
                if (!TextUtils.isEmpty(title)) {
                    tx_musicName.setText(title);
                }

                if (albumarturi == null || albumarturi.isEmpty()) {
                    Bitmap albumA = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                    if (albumA != null) {
                        im_musicIcon.setImageBitmap(albumA);
                    } else {
                        // The fallback lookup runs only when imagechecker(ctx) returns true;
                        // otherwise the icon keeps its old image.
                        if (share_cons.imagechecker(ctx)) {
                            new ImageLoad(im_musicIcon, ctx, new String[]{artist, album, title}).execute();
                        }
                    }
                } else {
                    im_musicIcon.setImageURI(Uri.parse(albumarturi));
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Maps a playback state code to the play or pause icon. Any state marks data as available
     * unless it is an error. For example, a buffering state sets STATE_MUSICDATA and leaves the
     * icon unchanged.
     */
    private void onPlaybackStateUpdate(final int state) {
        musicSTATE = STATE_MUSICDATA;
        switch (state) {
            case PlaybackState.STATE_PAUSED:
                im_play.setImageResource(R.drawable.aa_play);
                break;

            case PlaybackState.STATE_PLAYING:
                im_play.setImageResource(R.drawable.aa_pause);
                break;

            case PlaybackState.STATE_ERROR:
                im_play.setImageResource(R.drawable.aa_play);
                musicSTATE = STATE_NOMUSICDATA;
                break;
            default:
                break;
        }
    }

    /**
     * Older-platform music path. It binds the listener service and receives metadata and playback
     * updates through a RemoteController client listener. Without notification access it only
     * records STATE_NOPERMISSION.
     */
    public void registerMusic() {

        if (!isNotificationEnabled()) {
            musicSTATE = STATE_NOPERMISSION;
        } else {
            //Bind to the listener service, so that we can use it below
            bindService(new Intent(ctx, NotificationListener.class), new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The binder returned by NotificationListener is cast to its RCBinder type to
                    // reach the service instance.
                    NotificationListener.RCBinder binder = (NotificationListener
                            .RCBinder) service;
                    mNotificationListenerService = binder.getService();
                    // The remote controller is registered before the client listener is set, so
                    // updates can reach this service.
                    mNotificationListenerService.registerRemoteController();

                    mNotificationListenerService.setExternalClientUpdateListener(new RemoteController.OnClientUpdateListener() {
                        @Override
                        public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
                            // Falls back to the text "null" when no title is present, and to a
                            // stock compass icon when there is no artwork.
                            String title = metadataEditor.getString(
                                    MediaMetadataRetriever.METADATA_KEY_TITLE, "null");
                            Bitmap artwork = metadataEditor.getBitmap(
                                    RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_compass));
                            im_musicIcon.setImageBitmap(artwork);
                            tx_musicName.setText(title);
                        }

                        @Override
                        public void onClientPlaybackStateUpdate(final int state, final long stateChangeTimeMs, final long currentPosMs, final float speed) {
                            // The detailed callback forwards only the state code to the simpler
                            // overload, which updates the play icon.
                            onClientPlaybackStateUpdate(state);
                        }

                        @Override
                        public void onClientPlaybackStateUpdate(int state) {
                            onPlaybackStateUpdate(state);
                        }

                        @Override
                        public void onClientTransportControlUpdate(int transportControlFlags) {
                        }

                        @Override
                        public void onClientChange(boolean clearing) {
                        }
                    });
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, BIND_AUTO_CREATE);
            // Runs right after bindService returns, before onServiceConnected, so the state here
            // reflects only the saved package.
            if (TextUtils.isEmpty(app_music)) {
                tx_musicName.setText("No Music Player Selected");
                musicSTATE = STATE_NOMUSICPLAYERSelected;
            } else {
                try {
                    // Confirms the player package is installed. If it is not, the exception is
                    // logged and musicSTATE keeps its previous value.
                    getPackageManager().getApplicationInfo(app_music, 0);
                    musicSTATE = STATE_NOMUSICDATA;
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops listening for setting changes before the windows and the receiver are torn down.
        prefs.unregisterOnSharedPreferenceChangeListener(Controller.this);
        // While the feature is enabled, a restart broadcast limited to this package is sent so the
        // service can be started again.
        if (app_Toggle)
            sendBroadcast(new Intent("com.aya.restart").setPackage(getPackageName()));
        // Window removal and receiver unregistration throw if the view is not attached or the
        // receiver is not registered. The catch swallows that, and any exception ends the block
        // early.
        try {
            if (overlayView != null) windowManager.removeView(overlayView);
            ctx.unregisterReceiver(receiver);
            if (parent_layout != null) windowManager.removeView(parent_layout);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Builds the layout params for the handle and the panel windows. O and later use
     * TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE. Each close path calls this again,
     * which resets any drag offset stored in x or y.
     */
    public void initializeParams() {
        DisplayMetrics d = getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params_bottom = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

            params_left_right = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

            params_overlay = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            params_bottom = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

            // Before O the side handle window spans the full height; on O and later it wraps its
            // content.
            params_left_right = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

            params_overlay = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        // Plain assignment replaces FLAG_NOT_FOCUSABLE for the panel window, so the panel can take
        // key focus for back_catcher after it opens.
        params_overlay.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params_overlay.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;


        params_bottom.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // Handle size for each position. On a 1080-pixel-wide screen, the bottom handle is 270 by
        // 40 and a side handle is 40 by 270. Other position values leave the previous size.
        if (app_iconPosition == 0) {
            move_width = d.widthPixels / 4;
            move_height = 40;
        } else if (app_iconPosition == 1) {
            params_left_right.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            move_width = 40;
            move_height = d.widthPixels / 4;
        } else if (app_iconPosition == 2) {
            params_left_right.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            move_width = 40;
            move_height = d.widthPixels / 4;
        }

    }

    /**
     * Returns the display width and height in pixels as a two-element array, width first.
     */
    private int[] getActivitySize() {
        int[] size = new int[2];
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        size[0] = metrics.widthPixels;
        size[1] = metrics.heightPixels;
        return size;
    }

    /**
     * Fits the wallpaper to the screen: it is scaled up if it is smaller on both axes, otherwise
     * center-cropped on each larger axis. The four branches cover every width and height
     * combination, so a result is always produced.
     */
    private Bitmap cropCenterBitmap(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] size = getActivitySize();

        int newWidth = size[0];
        int newHeight = size[1];
        Bitmap cropBitmap = null;

        if (w <= newWidth && h <= newHeight) {
            // A smaller image is stretched to exactly the screen size, so its aspect ratio can
            // change.
            cropBitmap = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
        } else if (w <= newWidth && h > newHeight) {
            cropBitmap = Bitmap.createBitmap(src, 0, (h - newHeight) / 2, w, newHeight);
        } else if (h <= newHeight && w > newWidth) {
            // For example, a 2160x1920 wallpaper on a 1080x2160 screen takes this branch: it is
            // cropped from x=540 with width 1080 and its full height of 1920.
            cropBitmap = Bitmap.createBitmap(src, (w - newWidth) / 2, 0, newWidth, h);
        } else if (w > newWidth && h > newHeight) {
            cropBitmap = Bitmap.createBitmap(src, (w - newWidth) / 2, (h - newHeight) / 2, newWidth, newHeight);
        }

        return cropBitmap;
    }

    /**
     * Inflates the panel and builds the handle, adds both windows, hides the panel off-screen at
     * the handle's edge, fills the panel, starts the wallpaper blur and installs the drag
     * listener. update_off_UI is its counterpart, and a rebuild calls both in turn.
     */
    public void update_on_UI() {
        DisplayMetrics d = getResources().getDisplayMetrics();
        initializeParams();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the window manager hosts it directly as its own
        // window.
        overlayView = inflater.inflate(R.layout.activity_overlap, null);

        img_params = new RelativeLayout.LayoutParams(move_width, move_height);
        parent_layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params_l_r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The bottom handle container spans the width; the side containers wrap their content.
        if (app_iconPosition == 0) {
            parent_layout.setLayoutParams(params);
        } else {
            parent_layout.setLayoutParams(params_l_r);
        }
        move_button = new ImageView(this);

        if (app_iconPosition == 0) {

            // Bottom handle image: half the screen width and 50 pixels tall, so 540x50 on a
            // 1080-pixel-wide screen. app_height is overwritten with that height.
            int rvalue = d.widthPixels / 2;
            int rHeight = 50;
            app_height = rHeight;
            RelativeLayout.LayoutParams img = new RelativeLayout.LayoutParams(rvalue, rHeight);
            img.setMargins(0, 0, 0, 0);
            img.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            move_button.setLayoutParams(img);
            move_button.setImageResource(R.drawable.bottom_initiater);
        } else if (app_iconPosition == 1 || app_iconPosition == 2) {

            // Side handle image: 50 pixels wide and a third of the screen width tall, so 50x360 on
            // a 1080-pixel-wide screen.
            int rvalue = d.widthPixels / 3;
            int rHeight = 50;

            RelativeLayout.LayoutParams img = new RelativeLayout.LayoutParams(rHeight, rvalue);
            img.setMargins(0, 0, 0, 0);
            img.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            move_button.setLayoutParams(img);
            if (app_iconPosition == 1) {
                move_button.setImageResource(R.drawable.left_initiater);
            } else {
                move_button.setImageResource(R.drawable.right_initiater);
            }

        }

        // The image alpha of 150 out of 255 and the view alpha move_alpha from settings both
        // apply, so the handle is fainter than either value alone.
        move_button.setImageAlpha(150);
        parent_layout.addView(move_button);

        // Background values 1 to 8 tint the handle with one of eight fixed colors. SRC_IN keeps
        // the drawable's shape and replaces its color. Any other value leaves it untinted.
        if (app_iconBackground == 1) {
            move_button.getDrawable().setColorFilter(Color.parseColor("#1abc9c"), PorterDuff.Mode.SRC_IN);
        } else if (app_iconBackground == 2) {
            move_button.getDrawable().setColorFilter(Color.parseColor("#2ecc71"), PorterDuff.Mode.SRC_IN);
        } else if (app_iconBackground == 3) {
            move_button.getDrawable().setColorFilter(Color.parseColor("#3498db"), PorterDuff.Mode.SRC_IN);
        } else if (app_iconBackground == 4) {
            move_button.getDrawable().setColorFilter(Color.parseColor("#9b59b6"), PorterDuff.Mode.SRC_IN);
        } else if (app_iconBackground == 5) {
            move_button.getDrawable().setColorFilter(Color.parseColor("#34495e"), PorterDuff.Mode.SRC_IN);
        } else if (app_iconBackground == 6) {
            move_button.getDrawable().setColorFilter(Color.parseColor("#f39c12"), PorterDuff.Mode.SRC_IN);
        } else if (app_iconBackground == 7) {
            move_button.getDrawable().setColorFilter(Color.parseColor("#e74c3c"), PorterDuff.Mode.SRC_IN);
        } else if (app_iconBackground == 8) {
            move_button.getDrawable().setColorFilter(Color.parseColor("#bdc3c7"), PorterDuff.Mode.SRC_IN);
        }
        move_button.setAlpha(move_alpha);
        params_overlay.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // The panel window is added before the handle, and both are locked to portrait through
        // their layout params.
        windowManager.addView(overlayView, params_overlay);

        over_linear = overlayView.findViewById(R.id.overlay_rlayout);
        im_bg = overlayView.findViewById(R.id.sc_cap);

        if (app_iconPosition == 0) {
            params_bottom.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager.addView(parent_layout, params_bottom);
        } else {
            params_left_right.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager.addView(parent_layout, params_left_right);
        }


        close_button = overlayView.findViewById(R.id.ov_close);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeontouch();
            }
        });

        // The panel starts hidden and is then moved a full screen away on the handle's side, so
        // the first drag slides it in from that edge.
        overlayView.setVisibility(View.GONE);

        if (app_iconPosition == 0)
            overlayView.animate().y(d.heightPixels);
        else if (app_iconPosition == 1)
            overlayView.animate().x(-d.widthPixels);
        else if (app_iconPosition == 2)
            overlayView.animate().x(d.widthPixels);


        // populateUI needs overlayView inflated; the blur task later fills im_bg off the main
        // thread.
        populateUI();
        new BlurWallpaperTask().execute();
        // Drag gesture on the handle. DOWN makes the panel visible but still off-screen. MOVE
        // drags the handle and the panel together. UP either finishes opening or slides the panel
        // back out.
        parent_layout.setOnTouchListener(new View.OnTouchListener() {

            // Raw screen coordinates are kept because the handle window itself moves during the
            // drag.
            private float initialTouchX, initialTouchY;
            boolean viewmoving = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        overlayView.setVisibility(View.VISIBLE);

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        return true;
                    case MotionEvent.ACTION_UP:
                        // viewmoving reflects only the last MOVE. If the finger last moved back
                        // toward the edge, it is false and the panel closes instead of opening.
                        if (viewmoving) {
                            WindowManager mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                            // The handle is taken off the screen while the panel is open; a close
                            // with full set or closeontouch adds it back.
                            mWindowManager.removeView(parent_layout);
                            if (app_iconPosition == 0) {
                                animation_bottom = ObjectAnimator.ofFloat(overlayView, "translationY", 0f);
                                animation_bottom.setDuration(600);
                                animation_bottom.setInterpolator(new DecelerateInterpolator());
                                animation_bottom.start();
                                // The listener is attached right after start, but it still runs at
                                // the end because the animation advances on later frames.
                                animation_bottom.addListener(opened_listener);
                                view_opened = true;
                            } else if (app_iconPosition == 1 || app_iconPosition == 2) {
                                animation_leftright = ObjectAnimator.ofFloat(overlayView, "translationX", 0f);
                                animation_leftright.setDuration(400);
                                animation_leftright.setInterpolator(new DecelerateInterpolator());
                                animation_leftright.start();
                                animation_leftright.addListener(opened_listener);
                                view_opened = true;
                            }
                        } else
                            closetheView(false);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Bottom drag. For example, a down at y=2000 moved to y=1700 lifts the
                        // handle by 300 and sets the panel's translationY to heightPixels-300,
                        // which is 1860 on a 2160-pixel screen.
                        if (app_iconPosition == 0) {
                            if (initialTouchY > event.getRawY()) {
                                params_bottom.y = (int) initialTouchY - (int) (event.getRawY());
                                float newy = (initialTouchY - event.getRawY());
                                windowManager.updateViewLayout(parent_layout, params_bottom);
                                ObjectAnimator anim = ObjectAnimator.ofFloat(overlayView, "translationY", (d.heightPixels - newy));
                                // A zero-length animation sets the translation at once, so the
                                // panel tracks the finger with no lag.
                                anim.setDuration(0);
                                anim.start();

                                viewmoving = true;
                            } else {
                                viewmoving = false;
                            }
                        } else if (app_iconPosition == 1) {
                            // Left drag, only when moving right. For example, initial x=10 and raw
                            // x=300 give handle x=300 and newx=270, so translationX is
                            // 270-1080=-810 on a 1080-pixel screen.
                            if (initialTouchX < event.getRawX()) {
                                params_left_right.x = ((int) initialTouchX + (int) (event.getRawX() - initialTouchX));
                                float newx = initialTouchX + event.getRawX() - 40;
                                windowManager.updateViewLayout(parent_layout, params_left_right);
                                ObjectAnimator anim = ObjectAnimator.ofFloat(overlayView, "translationX", (newx - d.widthPixels));
                                anim.setDuration(0);
                                anim.start();


                                viewmoving = true;
                            } else {
                                viewmoving = false;
                            }
                        } else if (app_iconPosition == 2) {
                            // Right drag, the mirror of left, only when moving left. For example,
                            // initial x=1070 and raw x=800 give newx=270 and
                            // translationX=1080-270=810.
                            if (initialTouchX > event.getRawX()) {
                                params_left_right.x = (int) initialTouchX - (int) (event.getRawX());
                                float newx = (initialTouchX - event.getRawX());
                                windowManager.updateViewLayout(parent_layout, params_left_right);
                                ObjectAnimator anim = ObjectAnimator.ofFloat(overlayView, "translationX", (d.widthPixels - newx));
                                anim.setDuration(0);
                                anim.start();

                                viewmoving = true;
                            } else {
                                viewmoving = false;
                            }
                        }
                        return true;
                }
                return false;
            }
        });


    }

    /**
     * Slides the panel off-screen toward its handle edge. When the slide ends, it hides the panel,
     * resets the layout params and clears the open flags. With full set it re-adds the handle, and
     * it runs any pending screenshot once the panel is out of the frame.
     */
    public void closetheView(boolean full) {

        DisplayMetrics d = getResources().getDisplayMetrics();
        // The blurred background is hidden before the slide and ends INVISIBLE.
        im_bg.setVisibility(View.GONE);
        im_bg.setVisibility(View.INVISIBLE);
        if (app_iconPosition == 0) {

            ObjectAnimator anim = ObjectAnimator.ofFloat(overlayView, "translationY", d.heightPixels);
            anim.setDuration(400);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    overlayView.setVisibility(View.GONE);

                    // Rebuilding the params drops the drag offset, so the handle reappears at its
                    // edge rather than where the drag left it.
                    initializeParams();
                    if (full) {
                        try {
                            if (app_iconPosition == 0)
                                windowManager.addView(parent_layout, params_bottom);
                            else
                                windowManager.addView(parent_layout, params_left_right);
                        } catch (RuntimeException runtimeException) {
                        }
                    }
                    view_opened = false;
                    anim_running = false;

                    overlayView.setOnKeyListener(null);
                    // The capture starts only after the panel has left the screen, and the flag is
                    // cleared so the next close does not repeat it.
                    if (takescreenshot) {
                        takescreenshot();
                        takescreenshot = false;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else if (app_iconPosition == 1) {
            // Left handle: the panel leaves to the left by one screen width.
            ObjectAnimator anim = ObjectAnimator.ofFloat(overlayView, "translationX", -d.widthPixels);
            anim.setDuration(400);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    overlayView.setVisibility(View.GONE);

                    initializeParams();
                    if (full) {
                        try {
                            if (app_iconPosition == 0)
                                windowManager.addView(parent_layout, params_bottom);
                            else
                                windowManager.addView(parent_layout, params_left_right);
                        } catch (RuntimeException runtimeException) {
                        }
                    }
                    overlayView.setOnKeyListener(null);
                    view_opened = false;
                    anim_running = false;

                    if (takescreenshot) {
                        takescreenshot();
                        takescreenshot = false;
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else if (app_iconPosition == 2) {
            // Right handle: the panel leaves to the right. This branch re-adds the handle whatever
            // full is; when the handle is already attached, the catch absorbs the error.
            ObjectAnimator anim = ObjectAnimator.ofFloat(overlayView, "translationX", d.widthPixels);
            anim.setDuration(400);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    overlayView.setVisibility(View.GONE);

                    initializeParams();
                    try {
                        if (app_iconPosition == 0)
                            windowManager.addView(parent_layout, params_bottom);
                        else
                            windowManager.addView(parent_layout, params_left_right);
                    } catch (RuntimeException runtimeException) {
                    }
                    overlayView.setOnKeyListener(null);
                    view_opened = false;
                    anim_running = false;
                    if (takescreenshot) {
                        takescreenshot();
                        takescreenshot = false;
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /// Reads the current music volume and its maximum

    public void getVolume() {
        // Reads the music stream's current and maximum volume for the slider. If there is no
        // AudioManager, the volume becomes 5 and the maximum stays as it was.
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            musi_vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            musi_max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } else {
            musi_vol = 5;
        }
    }

    /**
     * When an open slide ends, it shows the blurred background and gives the panel focus, so
     * back_catcher receives key events while the panel is open.
     */
    Animator.AnimatorListener opened_listener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            im_bg.setVisibility(View.VISIBLE);
            overlayView.setFocusableInTouchMode(true);
            overlayView.requestFocus();
            overlayView.setOnKeyListener(back_catcher);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    /**
     * Any key event, down or up and of any key code, closes the panel. closeontouch's anim_running
     * check makes the repeated down and up calls harmless.
     */
    View.OnKeyListener back_catcher = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            closeontouch();
            return true;
        }
    };

    /**
     * Chooses the music path: none when no player package is saved, media sessions on Lollipop and
     * later, and RemoteController binding before that. app_music must be non-null; the settings
     * default is an empty string.
     */
    public void setMusicPlayer() {
        if (app_music.equals("")) {
            musicSTATE = STATE_NOMUSICPLAYERSelected;

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initializeMusicParamsPostlollipop();
            } else {
                registerMusic();
            }
        }
    }

    /**
     * Shows a status line: it fades in, waits five seconds after the fade-in ends, fades out and
     * is then hidden. The Handler binds to the calling thread's looper, so this is called from the
     * main thread, as the click handlers do.
     */
    public void statusUpdater(String message) {
        status_update.setVisibility(View.VISIBLE);
        status_update.setText(message);
        final Animation in_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.text_inanim);
        final Animation out_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.text_ouanim);
        in_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Animation.AnimationListener out_listener = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                status_update.setVisibility(View.GONE);
                                status_update.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        };
                        out_anim.setAnimationListener(out_listener);
                        status_update.startAnimation(out_anim);
                    }
                }, 5000); // 5000ms delay
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        status_update.startAnimation(in_anim);
    }

    /**
     * Looks up the panel's views, shows the current system states, connects the sliders, builds
     * the shortcut tile list from saved JSON or defaults, and fills up to eight tiles in two rows
     * of four. Each rebuild of the windows runs it again.
     */
    public void populateUI() {
        ArrayList<String> datas = new ArrayList<>();

        ImageView im_control1, im_control2, im_control3, im_control4, im_control5, im_control6, im_control7, im_control8;
        LinearLayout ly_control1_4, ly_control4_8;
        ImageView im_separator;

        im_control1 = overlayView.findViewById(R.id.im_control_1);
        im_control2 = overlayView.findViewById(R.id.im_control_2);
        im_control3 = overlayView.findViewById(R.id.im_control_3);
        im_control4 = overlayView.findViewById(R.id.im_control_4);
        im_control5 = overlayView.findViewById(R.id.im_control_5);
        im_control6 = overlayView.findViewById(R.id.im_control_6);
        im_control7 = overlayView.findViewById(R.id.im_control_7);
        im_control8 = overlayView.findViewById(R.id.im_control_8);

        ly_control1_4 = overlayView.findViewById(R.id.lay_ctr1_4);
        ly_control4_8 = overlayView.findViewById(R.id.lay_ctr4_8);
        im_separator = overlayView.findViewById(R.id.sep_control);

        ly_rclose = overlayView.findViewById(R.id.lay_close);

        status_update = overlayView.findViewById(R.id.status_updater);

        ImageView im_ori_bg, im_ori_icon;
        RelativeLayout ly_ori;
        ly_ori = overlayView.findViewById(R.id.ly_lockorientation);
        im_ori_bg = overlayView.findViewById(R.id.im_oretatlockbg);
        im_ori_icon = overlayView.findViewById(R.id.im_oretatlockicon);

        im_orientation_bg = im_ori_bg;
        im_orientation_icon = im_ori_icon;

        tx_musicName = overlayView.findViewById(R.id.music_name);
        // The "Player" tag makes a long press on the music views open Activity_Music through
        // app_changer.
        tx_musicName.setTag("Player");
        if (app_music.equals("")) {
            tx_musicName.setText("No music player selected");
        } else {
            tx_musicName.setText("Click to Play Music");
        }
        // The rotation tile starts from the current auto-rotate setting; onClick flips it later.
        if (share_cons.getRotationScreenFromSettingsIsEnabled(ctx)) {
            im_ori_bg.setImageResource(R.drawable.aa_orientationunlockbg);
            im_ori_icon.setImageResource(R.drawable.aa_orientationunlock);
        } else {
            im_ori_bg.setImageResource(R.drawable.aa_orientationlockbg);
            im_ori_icon.setImageResource(R.drawable.aa_orientationlock);
        }
        ly_ori.setOnClickListener(this);

        ImageView im_nightmode, im_synchronize, im_wifi, im_bluetooth;
        RelativeLayout ly_screntimeout;
        BoxedVertical ly_brightness, ly_volume;

        im_nightmode = overlayView.findViewById(R.id.bt_nightmode);
        // Called here with false and from onClick with true.
        share_cons.setNightMode(im_nightmode, false, ctx);
        ly_screntimeout = overlayView.findViewById(R.id.bt_screntimeout);
        ly_brightness = overlayView.findViewById(R.id.bt_screnbrightness);
        ly_volume = overlayView.findViewById(R.id.bt_volume);
        // The volume slider takes the stream's real range and value before any listener is
        // attached.
        getVolume();
        ly_volume.setMax(musi_max);
        ly_volume.setValue(musi_vol);

        ly_volume.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int points) {
                // Each slider step is written to the system at once rather than when the touch
                // ends.
                musi_vol = points;
                share_cons.setVolume(ctx, musi_vol);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {
            }
        });

        // bright_level must be read before the slider is set from it.
        getScrenBrightnes();
        ly_brightness.setValue(bright_level);
        ly_brightness.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int points) {
                bright_level = points;
                share_cons.setScrenBrightnes(bright_level, ctx);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {

            }
        });

        im_aeroplane = overlayView.findViewById(R.id.im_aeroplane);

        // Keeps the airplane tile in step with system changes. Each build registers the receiver
        // once, and update_off_UI and onDestroy unregister it.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        ctx.registerReceiver(receiver, intentFilter);

        im_synchronize = overlayView.findViewById(R.id.im_synchronize);
        // Wi-Fi, Bluetooth and sync tiles take their initial look from ShareConstant; onClick
        // calls the same setters with true.
        share_cons.setSynchronizationState(im_synchronize, false);
        im_wifi = overlayView.findViewById(R.id.im_wifi);
        share_cons.setWifiState(im_wifi, false, ctx);
        im_bluetooth = overlayView.findViewById(R.id.im_bluetooth);
        share_cons.setBluetoothState(im_bluetooth, false, ctx);

        /////Music Player
        im_musicIcon = overlayView.findViewById(R.id.music_icon);
        im_musicIcon.setTag("Player");
        im_play = overlayView.findViewById(R.id.mu_play);
        im_play.setTag("Player");
        im_next = overlayView.findViewById(R.id.mu_next);
        im_next.setTag("Player");
        im_previous = overlayView.findViewById(R.id.mu_previous);
        im_previous.setTag("Player");
        LinearLayout im_musicContainer = overlayView.findViewById(R.id.over_musicContainer);
        im_musicContainer.setTag("Player");
        // Long presses on any music view reach app_changer, which sees the "Player" tag.
        im_musicContainer.setOnLongClickListener(app_changer);
        im_previous.setOnLongClickListener(app_changer);
        im_next.setOnLongClickListener(app_changer);
        im_play.setOnLongClickListener(app_changer);
        im_musicIcon.setOnLongClickListener(app_changer);
        tx_musicName.setOnLongClickListener(app_changer);

        // Every tile and both rows start hidden; the count checks below reveal only as many as
        // there are controls.
        im_control1.setVisibility(View.GONE);
        im_control2.setVisibility(View.GONE);
        im_control3.setVisibility(View.GONE);
        im_control4.setVisibility(View.GONE);
        im_control5.setVisibility(View.GONE);
        im_control6.setVisibility(View.GONE);
        im_control7.setVisibility(View.GONE);
        im_control8.setVisibility(View.GONE);

        ly_control1_4.setVisibility(View.GONE);
        ly_control4_8.setVisibility(View.GONE);
        // With nothing saved, four built-in controls are shown by default.
        if (control_apps.equals("")) {
            datas.add("Flashlight");
            datas.add("Calculator");
            datas.add("Clock");
            datas.add("Camera");
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> saved_controls = gson.fromJson(control_apps, type);
            for (int kk = 0; kk < saved_controls.size(); kk++) {
                // When the first saved entry is the "no controls" marker, the loop stops before
                // adding anything, leaving the tile rows hidden.
                if (saved_controls.get(0).equals(defaul_controlNames_No)) break;
                SelectorObject im_select = new ShareConstant().addtoselected(ctx, saved_controls.get(kk));
                // Entries that resolve to the "no" or "removed" marker are skipped without adding
                // a tile.
                if (im_select.get_title().equalsIgnoreCase(defaul_controlNames_No) || im_select.get_title().equalsIgnoreCase(defaul_controlNames_Removed))
                    continue;
                datas.add(saved_controls.get(kk));
            }

        }
        // Runs after the music views are looked up, since the session callbacks write to
        // tx_musicName, im_musicIcon and im_play.
        setMusicPlayer();
        sb_controls = new ArrayList<>();
        // Resolves each name to a SelectorObject and filters out marker titles again, so defaults
        // and saved names end up in sb_controls the same way.
        for (int kk = 0; kk < datas.size(); kk++) {
            SelectorObject im_select = new ShareConstant().addtoselected(ctx, datas.get(kk));
            if (im_select.get_title().equalsIgnoreCase(defaul_controlNames_Removed) || im_select.get_title().equalsIgnoreCase(defaul_controlNames_No))
                continue;
            sb_controls.add(im_select);
        }

        // For example, five controls show row one with tiles 1 to 4 and row two with tile 5 only.
        // Each tile's tag is its saver value, which app_changer reads on a long press.
        if (sb_controls.size() > 0) {
            im_separator.setVisibility(View.VISIBLE);
            ly_control1_4.setVisibility(View.VISIBLE);
            im_control1.setVisibility(View.VISIBLE);
            share_cons.setimage(im_control1, sb_controls.get(0), ctx);
            im_control1.setTag(sb_controls.get(0).get_saver());
        }
        if (sb_controls.size() > 1) {
            im_control2.setVisibility(View.VISIBLE);
            share_cons.setimage(im_control2, sb_controls.get(1), ctx);
            im_control2.setTag(sb_controls.get(1).get_saver());
        }
        if (sb_controls.size() > 2) {
            im_control3.setVisibility(View.VISIBLE);
            share_cons.setimage(im_control3, sb_controls.get(2), ctx);
            im_control3.setTag(sb_controls.get(2).get_saver());
        }
        if (sb_controls.size() > 3) {
            im_control4.setVisibility(View.VISIBLE);
            share_cons.setimage(im_control4, sb_controls.get(3), ctx);
            im_control4.setTag(sb_controls.get(3).get_saver());
        }
        if (sb_controls.size() > 4) {
            im_separator.setVisibility(View.VISIBLE);
            ly_control4_8.setVisibility(View.VISIBLE);
            im_control5.setVisibility(View.VISIBLE);
            share_cons.setimage(im_control5, sb_controls.get(4), ctx);
            im_control5.setTag(sb_controls.get(4).get_saver());
        }
        if (sb_controls.size() > 5) {
            im_control6.setVisibility(View.VISIBLE);
            share_cons.setimage(im_control6, sb_controls.get(5), ctx);
            im_control6.setTag(sb_controls.get(5).get_saver());
        }
        if (sb_controls.size() > 6) {
            im_control7.setVisibility(View.VISIBLE);
            share_cons.setimage(im_control7, sb_controls.get(6), ctx);
            im_control7.setTag(sb_controls.get(6).get_saver());
        }
        if (sb_controls.size() > 7) {
            im_control8.setVisibility(View.VISIBLE);
            share_cons.setimage(im_control8, sb_controls.get(7), ctx);
            im_control8.setTag(sb_controls.get(7).get_saver());
        }

        // Listeners go on all eight tiles, hidden ones included; onClick checks the list size
        // again before indexing.
        im_control1.setOnClickListener(Controller.this);
        im_control2.setOnClickListener(Controller.this);
        im_control3.setOnClickListener(Controller.this);
        im_control4.setOnClickListener(Controller.this);
        im_control5.setOnClickListener(Controller.this);
        im_control6.setOnClickListener(Controller.this);
        im_control7.setOnClickListener(Controller.this);
        im_control8.setOnClickListener(Controller.this);

        im_control1.setOnLongClickListener(app_changer);
        im_control2.setOnLongClickListener(app_changer);
        im_control3.setOnLongClickListener(app_changer);
        im_control4.setOnLongClickListener(app_changer);
        im_control5.setOnLongClickListener(app_changer);
        im_control6.setOnLongClickListener(app_changer);
        im_control7.setOnLongClickListener(app_changer);
        im_control8.setOnLongClickListener(app_changer);

        im_nightmode.setOnClickListener(Controller.this);
        im_aeroplane.setOnClickListener(Controller.this);
        im_synchronize.setOnClickListener(Controller.this);
        im_wifi.setOnClickListener(Controller.this);
        im_bluetooth.setOnClickListener(Controller.this);

        im_play.setOnClickListener(Controller.this);
        im_previous.setOnClickListener(Controller.this);
        ly_screntimeout.setOnClickListener(Controller.this);
        im_next.setOnClickListener(Controller.this);
        // One fade-on-touch listener instance is shared by every button.
        anim_fadeInTouch touchListener = new anim_fadeInTouch(ctx);
        ly_screntimeout.setOnTouchListener(touchListener);
        im_control1.setOnTouchListener(touchListener);
        im_control2.setOnTouchListener(touchListener);
        im_control3.setOnTouchListener(touchListener);
        im_control4.setOnTouchListener(touchListener);
        im_control5.setOnTouchListener(touchListener);
        im_control6.setOnTouchListener(touchListener);
        im_control7.setOnTouchListener(touchListener);
        im_control8.setOnTouchListener(touchListener);

        im_play.setOnTouchListener(touchListener);
        im_previous.setOnTouchListener(touchListener);
        im_next.setOnTouchListener(touchListener);

        im_nightmode.setOnTouchListener(touchListener);
        im_aeroplane.setOnTouchListener(touchListener);
        im_synchronize.setOnTouchListener(touchListener);
        im_wifi.setOnTouchListener(touchListener);
        im_bluetooth.setOnTouchListener(touchListener);
        // The close strip closes on a swipe, through closerAnim, rather than on a click.
        ly_rclose.setOnTouchListener(closerAnim);
    }

    /**
     * Slides the panel out and re-adds the handle, like closetheView with full set, but does
     * nothing while a previous close is still animating and does not take a pending screenshot.
     */
    public void closeontouch() {
        DisplayMetrics d = getResources().getDisplayMetrics();
        im_bg.setVisibility(View.GONE);
        im_bg.setVisibility(View.INVISIBLE);
        if (!anim_running) {
            // view_opened is cleared at the start, not at the end of the slide.
            view_opened = false;
            anim_running = true;

            if (app_iconPosition == 0) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(overlayView, "translationY", d.heightPixels);
                anim.setDuration(400);
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        overlayView.setVisibility(View.GONE);

                        // Rebuilt params put the handle back at its edge before it is added again.
                        initializeParams();
                        try {
                            if (app_iconPosition == 0)
                                windowManager.addView(parent_layout, params_bottom);
                            else
                                windowManager.addView(parent_layout, params_left_right);

                        } catch (RuntimeException e) {
                        }

                        overlayView.setOnKeyListener(null);
                        anim_running = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else if (app_iconPosition == 1) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(overlayView, "translationX", -d.widthPixels);
                anim.setDuration(400);
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        overlayView.setVisibility(View.GONE);

                        initializeParams();
                        try {
                            if (app_iconPosition == 0)
                                windowManager.addView(parent_layout, params_bottom);
                            else
                                windowManager.addView(parent_layout, params_left_right);
                        } catch (RuntimeException e) {
                        }

                        overlayView.setOnKeyListener(null);
                        anim_running = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else if (app_iconPosition == 2) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(overlayView, "translationX", d.widthPixels);
                anim.setDuration(400);
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        overlayView.setVisibility(View.GONE);

                        initializeParams();
                        try {
                            if (app_iconPosition == 0)
                                windowManager.addView(parent_layout, params_bottom);
                            else
                                windowManager.addView(parent_layout, params_left_right);
                        } catch (RuntimeException e) {
                        }

                        overlayView.setOnKeyListener(null);
                        anim_running = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }


    }

    /**
     * Undoes update_on_UI: it unregisters the airplane receiver and removes both windows
     * immediately. It assumes both windows are attached and the receiver is registered.
     */
    public void update_off_UI() {
        ctx.unregisterReceiver(receiver);
        windowManager.removeViewImmediate(overlayView);
        windowManager.removeViewImmediate(parent_layout);
    }

    /**
     * Opens the panel without a drag, triggered by the share_openWindow setting. Unlike the drag
     * path it leaves the handle in place and attaches no opened listener.
     */
    public void opentheWindow() {
        if (app_iconPosition == 0) {
            animation_bottom = ObjectAnimator.ofFloat(overlayView, "translationY", 0f);
            animation_bottom.setDuration(800);
            animation_bottom.setInterpolator(new DecelerateInterpolator());
            animation_bottom.start();
            view_opened = true;
        } else if (app_iconPosition == 1 || app_iconPosition == 2) {
            animation_leftright = ObjectAnimator.ofFloat(overlayView, "translationX", 0f);
            animation_leftright.setDuration(600);
            animation_leftright.setInterpolator(new DecelerateInterpolator());
            animation_leftright.start();
            view_opened = true;
        }
    }

    /**
     * Reacts to each changed setting. Layout settings rebuild both windows with update_off_UI and
     * then update_on_UI, but only while the feature is enabled. The open and show flags are
     * one-shot: after acting, the flag is written back to false, which triggers this method again
     * but does nothing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(share_appToggle)) {
            app_Toggle = sharedPreferences.getBoolean(share_appToggle, default_appToggle);
            if (app_Toggle) {
                update_on_UI();
            } else {
                update_off_UI();
            }
        } else if (key.equals(share_appStyle)) {
            // The style value is stored only while enabled, unlike the background and position
            // keys, which are stored first.
            if (app_Toggle) {
                app_iconSet = sharedPreferences.getInt(share_appStyle, default_appStyle);
                update_off_UI();
                update_on_UI();
            }
        } else if (key.equals(share_appBackground)) {
            app_iconBackground = sharedPreferences.getInt(share_appBackground, default_appBackground);
            if (app_Toggle) {
                update_off_UI();
                update_on_UI();
            }
        } else if (key.equals(share_appPosition)) {
            app_iconPosition = sharedPreferences.getInt(share_appPosition, default_appPosition);
            if (app_Toggle) {
                update_off_UI();
                update_on_UI();
            }
        } else if (key.equals(share_appOrientation)) {
            app_iconOrientation = sharedPreferences.getBoolean(share_appOrientation, default_appOrientation);
            if (app_Toggle) {
                update_off_UI();
                update_on_UI();
            }
        } else if (key.equals(share_controlName)) {
            control_apps = sharedPreferences.getString(share_controlName, "");
            if (app_Toggle) {
                update_off_UI();
                update_on_UI();
            }
        } else if (key.equals(share_openWindow)) {
            // After opening, the flag is reset so the next true write triggers another open.
            if (sharedPreferences.getBoolean(share_openWindow, false)) {
                opentheWindow();
                edts.putBoolean(share_openWindow, false);
                edts.commit();
            }
        } else if (key.equals(share_musicPlayer) || key.equalsIgnoreCase(share_musicActivity)) {
            app_music = sharedPreferences.getString(share_musicPlayer, "");
            app_musicActivity = sharedPreferences.getString(share_musicActivity, "");
            setMusicPlayer();
        } else if (key.equalsIgnoreCase(share_stopRecording)) {
            // Builds a Record Setup control by hand and runs it. While recording is true, this
            // takes the stop branch of appClick_Controls.
            SelectorObject im_select = new SelectorObject();
            im_select.set_boolean_drawable(true);
            im_select.set_saver("Record Setup");
            appClick_Controls(im_select);
        } else if (key.equalsIgnoreCase(share_screentimeout)) {
            // The setting is stored in seconds and the system value in milliseconds, so the
            // default of 30 becomes 30000. Writing system settings needs the write-settings
            // permission.
            int seconds = sharedPreferences.getInt(key, 30);
            Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, seconds * 1000);
        } else if (key.equalsIgnoreCase(share_alpha)) {
            move_alpha = sharedPreferences.getFloat(share_alpha, default_alpha);
            if (app_Toggle) {
                update_off_UI();
                update_on_UI();
            }
        } else if (key.equalsIgnoreCase(share_showWindow)) {
            if (sharedPreferences.getBoolean(share_showWindow, default_showWindow)) {
                // Shows the panel without animating its translation, then resets the one-shot
                // flag.
                overlayView.setVisibility(View.VISIBLE);
                edts.putBoolean(share_showWindow, false);
                edts.commit();
            }
        } else if (key.equalsIgnoreCase(share_recorAudio)) {
            record_audio = sharedPreferences.getBoolean(share_recorAudio, default_recordAudio);
        }

    }

    /**
     * Reads the system brightness into bright_level, with 50 if the setting is missing. When
     * brightness is automatic, it first switches the mode to manual so the slider value takes
     * effect.
     */
    public void getScrenBrightnes() {
        int brightnessMode = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 19202);
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

            bright_level = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 50);
            Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } else {
            bright_level = Settings.System.getInt(
                    ctx.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 50);
        }
    }

    /**
     * Loads the panel's in and out animations from resources; it runs once per start command.
     */
    private void initAnimations() {
        //adding IN animation
        inAnimation = AnimationUtils.loadAnimation(ctx, R.anim.in_animation);
        //adding OUT animation
        outAnimation = AnimationUtils.loadAnimation(ctx, R.anim.out_animation);

    }

    /**
     * Returns null because the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Long-press handler that reads the view's tag. Camera, Calculator and Clock hide the panel
     * and open Activity_Selecting with selector 0, 1 or 2. "Player" closes the panel and opens
     * Activity_Music. Any other tag returns false, so the long press is not consumed.
     */
    View.OnLongClickListener app_changer = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            String tag = view.getTag().toString();
            if (tag.equalsIgnoreCase("Camera")) {
                overlayView.setVisibility(View.GONE);
                overlayView.setVisibility(View.INVISIBLE);
                Intent i = new Intent(ctx, Activity_Selecting.class);
                i.putExtra("selector", 0);
                i.putExtra("from_service", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);

                return true;
            } else if (tag.equalsIgnoreCase("Calculator")) {
                overlayView.setVisibility(View.GONE);
                overlayView.setVisibility(View.INVISIBLE);
                Intent i = new Intent(ctx, Activity_Selecting.class);
                i.putExtra("selector", 1);
                i.putExtra("from_service", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
                return true;
            } else if (tag.equalsIgnoreCase("Clock")) {
                overlayView.setVisibility(View.GONE);
                overlayView.setVisibility(View.INVISIBLE);
                Intent i = new Intent(ctx, Activity_Selecting.class);
                i.putExtra("selector", 2);
                i.putExtra("from_service", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
                return true;
            } else if (tag.equalsIgnoreCase("Player")) {
                closetheView(true);
                Intent i = new Intent(ctx, Activity_Music.class);
                ctx.startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
            return false;
        }
    };
    /**
     * Swipe-to-close on the close strip. A move of more than 40 pixels on either axis from the
     * down point, in view coordinates, closes the panel. Later moves call closeontouch again, and
     * anim_running stops them from restarting the slide.
     */
    View.OnTouchListener closerAnim = new View.OnTouchListener() {
        float initialX, initialY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialX = motionEvent.getX();
                    initialY = motionEvent.getY();

                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(initialX - motionEvent.getX()) > 40 || Math.abs((initialY - motionEvent.getY())) > 40) {
                        closeontouch();
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * Toggles the flashlight by starting or stopping a service. Whether it is running decides the
     * direction. Lollipop and later use FL_Lollipop, older releases FlashlightService, and each
     * passes its own "checker" extra.
     */
    public void toggle_Flash() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (share_cons.isMyServiceRunning(FL_Lollipop.class, ctx)) {
                Intent stopFLService = new Intent(ctx, FL_Lollipop.class);
                stopFLService.putExtra("checker", "com.aya.controlceneter.TURN_OFF");
                ctx.stopService(stopFLService);
                statusUpdater("FlashLight is turned OFF");
                owncamera_runing = false;
            } else {
                statusUpdater("FlashLight is turned ON");
                Intent sFLService = new Intent(ctx, FL_Lollipop.class);
                sFLService.putExtra("checker", "com.aya.controlceneter.TURN_ON");
                ctx.startService(sFLService);
            }

        } else {
            if (share_cons.isMyServiceRunning(FlashlightService.class, ctx)) {

                Intent stopFLService = new Intent(ctx, FlashlightService.class);
                ctx.stopService(stopFLService);
                statusUpdater("FlashLight is turned OFF");
                owncamera_runing = false;
            } else {

                Intent sFLService = new Intent(ctx, FlashlightService.class);
                sFLService.putExtra("checker", FlashlightService.ACTION_TURN_ON);
                statusUpdater("FlashLight is turned ON");
                ctx.startService(sFLService);
            }
        }

    }

    /**
     * Runs a shortcut tile. Built-in controls are matched by their saver name. Anything else
     * treats the saver value as a package name and launches it, silently doing nothing if the
     * package has no launch intent.
     */
    public void appClick_Controls(SelectorObject im_select) {
        if (im_select.get_boolean_drawable()) {
            if (im_select.get_saver().equalsIgnoreCase("Flashlight")) {
                toggle_Flash();
            } else if (im_select.get_saver().equalsIgnoreCase("Camera")) {
                String category;
                // The Camera, Calculator and Clock branches read a saved package. When none is
                // saved, the chooser activity opens so the user can pick one; otherwise the panel
                // closes and that app launches.
                category = prefs.getString(ctr_camera, "");
                if (category.equals("")) {
                    overlayView.setVisibility(View.INVISIBLE);
                    overlayView.setVisibility(View.GONE);
                    Intent i = new Intent(ctx, Activity_Selecting.class);
                    i.putExtra("selector", 0);
                    i.putExtra("from_service", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(i);
                } else {
                    closetheView(true);
                    Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(category);
                    if (intent != null) ctx.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else if (im_select.get_saver().equalsIgnoreCase("Calculator")) {
                String category;
                category = prefs.getString(ctr_calculator, "");
                if (category.equals("")) {
                    overlayView.setVisibility(View.INVISIBLE);
                    overlayView.setVisibility(View.GONE);
                    Intent i = new Intent(ctx, Activity_Selecting.class);
                    i.putExtra("selector", 1);
                    i.putExtra("from_service", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(i);
                } else {
                    closetheView(true);
                    Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(category);
                    if (intent != null) ctx.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else if (im_select.get_saver().equalsIgnoreCase("Clock")) {
                String category;
                category = prefs.getString(ctr_clock, "");
                if (category.equals("")) {
                    overlayView.setVisibility(View.INVISIBLE);
                    overlayView.setVisibility(View.GONE);
                    Intent i = new Intent(ctx, Activity_Selecting.class);
                    i.putExtra("selector", 2);
                    i.putExtra("from_service", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(i);
                } else {
                    closetheView(true);
                    Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(category);
                    if (intent != null) ctx.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else if (im_select.get_saver().equalsIgnoreCase("ScreenShot")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Without a projection grant, the panel closes and Activitywithoutscreen
                    // opens. With one, the flag defers the capture until the close animation ends,
                    // so the panel is not in the image.
                    if (projectiondata == null) {
                        closetheView(true);
                        Intent intent = new Intent(ctx, Activitywithoutscreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    } else {
                        takescreenshot = true;
                        closetheView(true);
                    }
                }
            } else if (im_select.get_saver().equalsIgnoreCase("Record Setup")) {
                // A strict comparison, so recording runs only on releases after Lollipop. The
                // first tap starts recording with the stored grant, 128000 bps audio at 44100 Hz
                // when audio is enabled, and a stop notification; the next tap stops it.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    if (!recording) {
                        if (projectiondata == null) {
                            overlayView.setVisibility(View.GONE);
                            overlayView.setVisibility(View.INVISIBLE);
                            Intent i = new Intent(ctx, Activitywithoutscreen.class);
                            startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            // The output folder is created before the recorder is told to write
                            // into it.
                            share_cons.createFolder();
                            hbRecorder = new HBRecorder(ctx, screnlistener);
                            hbRecorder.setOutputPath(Environment.getExternalStorageDirectory().getPath().toString() + "/ControlCenter/Recordings");
                            hbRecorder.setAudioBitrate(128000);
                            hbRecorder.isAudioEnabled(record_audio);
                            hbRecorder.setAudioSamplingRate(44100);
                            hbRecorder.shouldShowNotification(true);
                            // The stored result code and data are handed to the recorder before it
                            // starts.
                            hbRecorder.onActivityResult(projectionresultCode, projectiondata, ctx);
                            hbRecorder.setNotificationTitle("Stop Screen Recording...");
                            hbRecorder.setNotificationSmallIcon(R.drawable.aa_recordingon);
                            hbRecorder.setNotificationDescription("Click here to Stop Screen Recording...");
                            hbRecorder.startScreenRecording(projectiondata);
                            // im_record is the tile onClick stored before this call; the blinking
                            // animation marks recording in progress.
                            im_record.startAnimation(record_anim);
                            im_record.setImageResource(R.drawable.aa_recordingon);
                            recording = true;
                            Toast.makeText(ctx, "Recording started", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Stop branch: it clears the blink, restores the off icon and stops the
                        // recorder started above.
                        im_record.clearAnimation();
                        im_record.setImageResource(R.drawable.aa_recordingoff);
                        hbRecorder.stopScreenRecording();
                        Toast.makeText(ctx, "Recording stoped", Toast.LENGTH_SHORT).show();
                        recording = false;
                    }
                }
            }
        } else {
            closetheView(true);
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(im_select.get_saver());
            if (intent != null) ctx.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    HBRecorderListener screnlistener = new HBRecorderListener() {
        @Override
        public void HBRecorderOnComplete() {

        }
    };

    /**
     * Captures one frame through MediaProjection into an ImageReader at 60 percent of the real
     * screen size. For example, a 1080x2340 screen gives a 648x1404 virtual display. The first
     * frame is copied to a bitmap, trimmed of row padding and saved.
     */
    public void takescreenshot() {
        MediaProjectionManager appproject = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        final MediaProjection mProjection = appproject.getMediaProjection(projectionresultCode, projectiondata);
        final WindowManager wm = (WindowManager) ctx.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Point size = new Point();
        display.getRealSize(size);
        double d = 0.6;
        int width = (int) (size.x * d);
        int height = (int) (size.y * d);
        int layoutMode = metrics.densityDpi;
        final ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        final Handler handler = new Handler();
        mProjection.createVirtualDisplay("screen-mirror", width, height, layoutMode,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                imageReader.getSurface(), null, handler);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                // The listener is removed first, so only the first available frame is processed.
                imageReader.setOnImageAvailableListener(null, handler);
                Image image = imageReader.acquireLatestImage();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                // The projection is stopped once a frame is in hand, ending the virtual display's
                // output.
                mProjection.stop();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Rows can be wider than the image. For example, with pixelStride 4, width 648 and
                // rowStride 2624, the padding is 2624-2592=32 bytes, which is 8 extra pixels per
                // row.
                int rowPadding = rowStride - pixelStride * ((int) (metrics.widthPixels * d));
                // The bitmap is made wide enough to hold the padded rows, 656 pixels in the
                // example, so copyPixelsFromBuffer matches the buffer's layout.
                Bitmap bitmap = Bitmap.createBitmap((int) (metrics.widthPixels * d) + rowPadding / pixelStride, (int) (metrics.heightPixels * d), Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                image.close();
                imageReader.close();
                // Crops the padding columns off the right side, back to the 648-pixel width.
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, (int) (metrics.widthPixels * d), bitmap.getHeight());
                saveBitMap(ctx, bitmap2);
                bitmap.recycle();
            }
        }, handler);

    }

    /**
     * Writes the bitmap as a full-quality JPEG into the public Pictures/Screenshots folder, named
     * by the current time in milliseconds. It then asks the media scanner to index the file and
     * opens ScreenCapture with its path. If the folder cannot be made or the write fails, it logs
     * and returns early.
     */
    private void saveBitMap(Context context, Bitmap bitmap) {
        File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        boolean madeDirectory = true;
        if (!imagePath.exists()) {
            madeDirectory = imagePath.mkdirs();
        }
        if (!madeDirectory) {
            Log.i("TAG", "Can't create directory to save the image");
            return;
        }

        String fileName = System.currentTimeMillis() + "";
        String file = imagePath.getPath() + File.separator + fileName + ".jpg";
        File imageFile = new File(file);
        FileOutputStream outputStream = null;
        try {
            imageFile.createNewFile();
            outputStream = new FileOutputStream(imageFile);
            // JPEG quality 100, the highest the compressor accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            bitmap.recycle();

            Toast.makeText(ctx, "Image Saved Successfully..", Toast.LENGTH_SHORT).show();
        } catch (IOException io) {
            io.printStackTrace();
            Log.i("TAG", "There was an issue saving the image.");
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
            }
            return;
        }
        // Reached only after a successful write, so the scanner and the preview get an existing
        // file.
        scanGallery(context, imageFile.getAbsolutePath());
        Intent i = new Intent(ctx, ScreenCapture.class);
        i.putExtra("image", file).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    /**
     * Starts an asynchronous media scan of the new file; the listener shows a second toast when
     * the scan finishes.
     */
    private void scanGallery(Context cntx, String path) {
        try {
            MediaScannerConnection.scanFile(cntx, new String[]{path}, null, new
                    MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Toast.makeText(ctx, "Image Saved Successfully..", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "There was an issue scanning gallery.");
        }
    }

    /**
     * Sends a press and release of one media key to the chosen session. im_controller must be
     * non-null; the next and previous paths check this, and the play path relies on musicSTATE.
     */
    public void sendMediaLollipopEvent(int mediaCode) {
        long eventtime = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
                KeyEvent.ACTION_DOWN, mediaCode, 0);
        im_controller.dispatchMediaButtonEvent(downEvent);

        long eventtime2 = SystemClock.uptimeMillis();
        KeyEvent upEvent = new KeyEvent(eventtime2, eventtime2,
                KeyEvent.ACTION_UP, mediaCode, 0);
        im_controller.dispatchMediaButtonEvent(upEvent);
    }

    /////For OnClickListener
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_control_1:
                if (sb_controls.size() > 0) {
                    if (sb_controls.get(0).get_boolean_drawable() && sb_controls.get(0).get_saver().equalsIgnoreCase("Record Setup")) {
                        // Each tile case first records the tapped view as im_record when the
                        // control is Record Setup, so appClick_Controls animates that tile.
                        im_record = (ImageView) view;
                    }
                    appClick_Controls(sb_controls.get(0));
                }
                break;
            case R.id.im_control_2:
                if (sb_controls.size() > 1) {
                    if (sb_controls.get(1).get_boolean_drawable() && sb_controls.get(1).get_saver().equalsIgnoreCase("Record Setup")) {
                        im_record = (ImageView) view;
                    }
                    appClick_Controls(sb_controls.get(1));
                }
                break;
            case R.id.im_control_3:
                if (sb_controls.size() > 2) {
                    if (sb_controls.get(2).get_boolean_drawable() && sb_controls.get(2).get_saver().equalsIgnoreCase("Record Setup")) {
                        im_record = (ImageView) view;
                    }
                    appClick_Controls(sb_controls.get(2));
                }
                break;
            case R.id.im_control_4:
                if (sb_controls.size() > 3) {
                    if (sb_controls.get(3).get_boolean_drawable() && sb_controls.get(3).get_saver().equalsIgnoreCase("Record Setup")) {
                        im_record = (ImageView) view;
                    }
                    appClick_Controls(sb_controls.get(3));
                }
                break;
            case R.id.im_control_5:
                if (sb_controls.size() > 4) {
                    if (sb_controls.get(4).get_boolean_drawable() && sb_controls.get(4).get_saver().equalsIgnoreCase("Record Setup")) {
                        im_record = (ImageView) view;
                    }
                    appClick_Controls(sb_controls.get(4));
                }
                break;
            case R.id.im_control_6:
                if (sb_controls.size() > 5) {
                    if (sb_controls.get(5).get_boolean_drawable() && sb_controls.get(5).get_saver().equalsIgnoreCase("Record Setup")) {
                        im_record = (ImageView) view;
                    }
                    appClick_Controls(sb_controls.get(5));
                }
                break;
            case R.id.im_control_7:
                if (sb_controls.size() > 6) {
                    if (sb_controls.get(6).get_boolean_drawable() && sb_controls.get(6).get_saver().equalsIgnoreCase("Record Setup")) {
                        im_record = (ImageView) view;
                    }
                    appClick_Controls(sb_controls.get(6));
                }
                break;
            case R.id.im_control_8:
                if (sb_controls.size() > 7) {
                    if (sb_controls.get(7).get_boolean_drawable() && sb_controls.get(7).get_saver().equalsIgnoreCase("Record Setup")) {
                        im_record = (ImageView) view;
                    }
                    appClick_Controls(sb_controls.get(7));
                }
                break;
            case R.id.im_bluetooth:
                // Result codes: 0 means now disabled, 1 means now enabled, and any other value
                // means the device has no Bluetooth.
                int i = share_cons.setBluetoothState((ImageView) view, true, ctx);
                if (i == 0) statusUpdater("Bluetooth is disabled.");
                else if (i == 1) statusUpdater("Bluetooth is enabled.");
                else statusUpdater("Bluetooth is not supported by your device.");
                break;
            case R.id.im_wifi:
                // A result of 1 means Wi-Fi is now enabled; any other value is reported as
                // disabled.
                if (share_cons.setWifiState((ImageView) view, true, ctx) == 1) {
                    statusUpdater("Wifi is enabled.");
                } else {
                    statusUpdater("Wifi is disabled.");
                }
                break;
            case R.id.im_synchronize:
                if (share_cons.setSynchronizationState((ImageView) view, true)) {
                    statusUpdater("Synchronization is enabled.");
                } else {
                    statusUpdater("Synchronization is disabled.");
                }
                break;
            case R.id.im_aeroplane:
                try {
                    // Opens the airplane mode settings screen after closing the panel; if no
                    // activity handles the action, the catch reports it.
                    closetheView(true);
                    Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    statusUpdater("Enable/disable Airplane Mode.");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception", "" + e);
                    statusUpdater("Unable to Enable/disable Airplane Mode.");
                }
                break;

            case R.id.ly_lockorientation:
                // Flips the system auto-rotate setting and swaps both orientation images to match
                // the new state.
                if (share_cons.getRotationScreenFromSettingsIsEnabled(ctx)) {
                    statusUpdater("Screen Rotation is locked.");
                    share_cons.setRotationScreenFromSettings(false, ctx);
                    im_orientation_bg.setImageResource(R.drawable.aa_orientationlockbg);
                    im_orientation_icon.setImageResource(R.drawable.aa_orientationlock);
                } else {
                    statusUpdater("Screen Rotation is enabled.");
                    share_cons.setRotationScreenFromSettings(true, ctx);
                    im_orientation_bg.setImageResource(R.drawable.aa_orientationunlockbg);
                    im_orientation_icon.setImageResource(R.drawable.aa_orientationunlock);
                }
                break;
            case R.id.bt_nightmode:
                share_cons.setNightMode((ImageView) view, true, ctx);
                break;
            case R.id.bt_screntimeout:
                // Closes the panel and opens the screen timeout chooser; the chosen value comes
                // back through onSharedPreferenceChanged.
                closetheView(true);
                ctx.startActivity(new Intent(ctx, Activitytimeoutselection.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case R.id.mu_play:
                // Play button decision tree. Without notification access, it opens Activity_Music.
                // With no player selected, it opens Activity_Music. With no session or no data, it
                // launches the player app. Otherwise it sends a key to the session or to the older
                // listener service.
                if (!isNotificationEnabled()) {
                    Toast.makeText(ctx, "Controlling music needs Notification Permission.", Toast.LENGTH_SHORT).show();
                    statusUpdater("Music need Notification Permission.");
                    ctx.startActivity(new Intent(ctx, Activity_Music.class).putExtra("abid", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    closetheView(true);
                } else {
                    if (musicSTATE == STATE_NOMUSICPLAYERSelected) {
                        if (app_music != null && app_music.equalsIgnoreCase("")) {
                            statusUpdater("No app assigned for Music.");
                            ctx.startActivity(new Intent(ctx, Activity_Music.class).putExtra("abid", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            closetheView(true);
                        } else {
                            statusUpdater("No Music data. starting app...");
                            startApp(app_music);
                            closetheView(true);
                        }
                    } else {
                        if (musicSTATE == STATE_NOMUSICPLAYER || musicSTATE == STATE_NOMUSICDATA) {
                            statusUpdater("No Music data. starting app...");
                            startApp(app_music);
                            closetheView(true);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // The headset hook key is sent as a single play and pause toggle
                                // to the session.
                                sendMediaLollipopEvent(KeyEvent.KEYCODE_HEADSETHOOK);
                            } else {
                                if (mNotificationListenerService != null) {
                                    boolean sent = mNotificationListenerService.sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                                    if (!sent) {
                                        // If the key could not be delivered, the player app is
                                        // launched instead.
                                        startApp(app_music);
                                    }
                                }
                            }
                        }
                    }

                }
                break;
            case R.id.mu_next:
                // Next and previous need a session controller; without one, the user is asked to
                // start music first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (im_controller != null) {
                        sendMediaLollipopEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                        statusUpdater("Next Song...");
                    } else {
                        Toast.makeText(ctx, "First Play a Music", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mNotificationListenerService != null) {
                        boolean sent = mNotificationListenerService.sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                        if (!sent) {
                            Toast.makeText(ctx, "First Play a Music", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.mu_previous:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (im_controller != null) {
                        sendMediaLollipopEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                        statusUpdater("Previous Song...");
                    } else {
                        Toast.makeText(ctx, "First Play a Music", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (mNotificationListenerService != null) {
                        boolean sent = mNotificationListenerService.sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                        if (!sent) {
                            Toast.makeText(ctx, "First Play a Music", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
        }
    }

    /**
     * Closes the panel and launches the given package. getLaunchIntentForPackage returns null for
     * an app with no launcher entry; the resulting exception is caught and a toast is shown.
     */
    private void startApp(String packageName) {
        try {
            closetheView(true);
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Toast.makeText(this, "Unable to Launch Music App", Toast.LENGTH_LONG).show();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Airplane mode broadcasts carry the new state in the "state" extra, which sets the
            // tile's on or off image.
            boolean isAirplaneModeOn = intent.getBooleanExtra("state", false);
            if (isAirplaneModeOn) {
                im_aeroplane.setImageResource(R.drawable.aa_aeroplane_on);
            } else {
                im_aeroplane.setImageResource(R.drawable.aa_aeroplane_off);
            }

        }
    };

    /**
     * Builds the panel's blurred background from the wallpaper off the main thread. The wallpaper
     * is center-cropped to the screen, shrunk twenty times and blurred, and the main thread then
     * applies it to im_bg.
     */
    public class BlurWallpaperTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {

            WallpaperManager manager = WallpaperManager.getInstance(ctx);
            // The cast assumes the wallpaper drawable is a BitmapDrawable.
            BitmapDrawable drawable = (BitmapDrawable) manager.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            bitmap = cropCenterBitmap(bitmap);

            // Integer division happens before the float conversion. For example, 1080x2160 becomes
            // 54x108, and the small size keeps the blur cheap and makes it look wider when
            // stretched.
            float scaledWidth = bitmap.getWidth() / 20;
            float scaledHeight = bitmap.getHeight() / 20;

            bitmap = Bitmap.createScaledBitmap(bitmap, (int) scaledWidth, (int) scaledHeight, false);
            // Blur radius 8 on the reduced bitmap; the true argument is passed to FastBlur as
            // given.
            bitmap = FastBlur.doBlur(bitmap, 8, true);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread. The background stays INVISIBLE here, and opened_listener
            // shows it once the panel has opened.
            BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
            im_bg.setBackground(ob);
            im_bg.setVisibility(View.GONE);
            im_bg.setVisibility(View.INVISIBLE);
        }
    }

}
