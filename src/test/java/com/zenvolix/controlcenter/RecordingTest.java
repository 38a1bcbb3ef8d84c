package com.zenvolix.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.Util;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** Jobs 14 and 15 of Controller: the ScreenShot and Record Setup shortcuts, from the consent to the saved file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingTest.ScreenShadow.class, RecordingTest.FrameShadow.class, RecordingTest.RecorderShadow.class})
public class RecordingTest {
    static final int FRAME = 0xff666666;
    static final String RECORD = "[\"Record Setup\"]";
    Application app = RuntimeEnvironment.getApplication();
    List<String> projectionCalls = new ArrayList<>();
    Controller controller;

    @Before
    public void setUp() {
        Controller.projectiondata = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric turns all compat changes on; MEDIA_PROJECTION_REQUIRES_CALLBACK starts at target SDK 34, the app's is 29
        Compatibility.setOverrides(new Compatibility.ChangeConfig(new HashSet<>(), new HashSet<>(List.of(269849258L))));
    }

    @After
    public void tearDown() {
        Compatibility.clearOverrides();
        Controller.projectiondata = null;
    }

    @Test
    public void screenshotAsksConsentThenSavesTheCapturedScreenAndShowsIt() throws IOException {
        ImageView shot = start("[\"ScreenShot\"]");
        shot.performClick();
        answer(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, consent());

        shot.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel closes, then the screen is captured
        assertEquals(View.GONE, Host.panel().getVisibility());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCapture.class.getName(), shown.getComponent().getClassName());
        File file = new File(shown.getStringExtra("image"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots"), file.getParentFile());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        assertTrue(projectionCalls.contains("stop"));

        Activity capture = Robolectric.buildActivity(ScreenCapture.class, shown).setup().get();
        Bitmap image = ((BitmapDrawable) ((ImageView) capture.findViewById(R.id.cap_image)).getDrawable()).getBitmap();
        assertEquals(FRAME, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void recordSetupAsksConsentThenRecordsTheScreenUntilTheSecondTap() throws IOException {
        ImageView record = start(RECORD);
        record.performClick();
        answer(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, consent());
        assertEquals(View.VISIBLE, Host.panel().getVisibility());

        boolean[] completed = {false};
        controller.screnlistener = () -> completed[0] = true;
        record.performClick();
        ServiceController<RecordingService> service = recordingService();
        ShadowMediaRecorder recorder = recorder(service);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(128000, recorder.getAudioEncodingBitRate());
        assertEquals(44100, recorder.getAudioSamplingRate());
        assertTrue(recorder.getOutputPath().startsWith(Environment.getExternalStorageDirectory() + "/ControlCenter/Recordings/recording_"));
        assertEquals(R.drawable.aa_recordingon, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertNotNull(record.getAnimation()); // blinks

        record.performClick();
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(completed[0]); // not before the service has finished the file
        assertEquals(R.drawable.aa_recordingoff, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertNull(record.getAnimation());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed[0]);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(1, ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays().length);
        assertTrue(projectionCalls.contains("stop"));
    }

    @Test
    public void refusedConsentStoresNothingShowsThePanelAgainAndTheNextTapAsksAgain() throws IOException {
        ImageView record = start(RECORD);
        record.performClick();
        answer(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(Controller.projectiondata);
        assertEquals(View.VISIBLE, Host.panel().getVisibility());

        record.performClick();
        assertEquals(Activitywithoutscreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void audioTurnedOffWhileRunningAndTheFileNameSettingsAreHonoured() throws IOException {
        ImageView record = startWithConsent();
        prefs().edit().putBoolean(ShareConstant.share_recorAudio, false).putString(ShareConstant.share_prefix, "clip_")
                .putString(ShareConstant.share_fileName, "dd.MM.yy").commit();
        record.performClick();
        ShadowMediaRecorder recorder = recorder(recordingService());
        assertEquals(0, recorder.getAudioSource()); // never set
        assertEquals(0, recorder.getAudioEncoder());
        String name = "clip_" + new SimpleDateFormat("dd.MM.yy").format(new Date()) + ".mp4";
        assertEquals(Environment.getExternalStorageDirectory() + "/ControlCenter/Recordings/" + name, recorder.getOutputPath());
    }

    @Test
    public void tappingTheRecordingNotificationStopsTheRecording() throws Exception {
        ImageView record = startWithConsent();
        record.performClick();
        ServiceController<RecordingService> service = recordingService();
        shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.aa_recordingoff, shadowOf(record.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutAProjectionInTheConsentTheServiceAsksAgainAndStops() throws IOException {
        ImageView record = startWithConsent();
        Controller.projectiondata = new Intent(); // a result that holds no projection
        record.performClick();
        ServiceController<RecordingService> service = recordingService();
        assertEquals(Activitywithoutscreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void withoutStorageTheServiceStopsBeforeRecording() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        startWithConsent().performClick();
        ServiceController<RecordingService> service = recordingService();
        assertEquals("Failed to get External Storage", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(service).getState());
    }

    /** Starts Controller with these shortcuts and returns the first, on im_control_1. */
    ImageView start(String shortcuts) throws IOException {
        prefs().edit().putString(ShareConstant.share_controlName, shortcuts).commit();
        controller = Host.startController().get();
        return Host.panel().findViewById(R.id.im_control_1);
    }

    ImageView startWithConsent() throws IOException {
        Controller.projectiondata = consent();
        Controller.projectionresultCode = Activity.RESULT_OK;
        return start(RECORD);
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(ShareConstant.share_pref, Context.MODE_PRIVATE);
    }

    /** The consent dialog's result: a projection binder, whose calls go to projectionCalls. */
    Intent consent() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> {
                    projectionCalls.add(m.getName());
                    return null; // the app reaches only start() and stop()
                });
        Binder binder = new Binder();
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    /** Runs Activitywithoutscreen as started and answers the consent it asks for. */
    void answer(Intent asked, int result, Intent data) {
        assertEquals(Activitywithoutscreen.class.getName(), asked.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(Activitywithoutscreen.class, asked).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(request.filterEquals(((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent()));
        shadowOf(activity).receiveResult(request, result, data);
        assertTrue(activity.isFinishing());
    }

    /** Runs the RecordingService the app started, as Android does. */
    ServiceController<RecordingService> recordingService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecordingService.class.getName(), started.getComponent().getClassName());
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class, started).create();
        // a projection does not outlive its process: a killed recording is not restarted with no intent
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(started, 0, 1));
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    ShadowMediaRecorder recorder(ServiceController<RecordingService> service) {
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "mMediaRecorder"));
    }

    /** The system's part: once a projection's virtual display is made, a frame of the screen reaches its surface. */
    @Implements(MediaProjection.class)
    public static class ScreenShadow {
        @RealObject MediaProjection real;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                                                      VirtualDisplay.Callback callback, Handler handler) {
            new Handler(Looper.getMainLooper()).post(() -> surface.unlockCanvasAndPost(surface.lockCanvas(null)));
            return reflector(Projection.class, real).createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler);
        }

        @ForType(MediaProjection.class)
        interface Projection {
            @Direct
            VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                                                VirtualDisplay.Callback callback, Handler handler);
        }
    }

    /** Android's recorder, which will not prepare without an output file. */
    @Implements(MediaRecorder.class)
    public static class RecorderShadow extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            if (getOutputPath() == null) throw Util.sneakyThrow(new IOException("No valid output file"));
            super.prepare();
        }
    }

    /** The frame's pixels, which Robolectric's images lack (no planes): all FRAME, RGBA, rows unpadded. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class FrameShadow extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Image image;

        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) throws Exception {
            int row = image.getWidth() * 4;
            ByteBuffer pixels = ByteBuffer.allocateDirect(row * image.getHeight());
            while (pixels.hasRemaining()) pixels.putInt(FRAME << 8 | 0xff);
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(plane, 1);
            Array.set(planes, 0, ReflectionHelpers.callConstructor(plane, from(image.getClass(), image), from(int.class, row),
                    from(int.class, 4), from(ByteBuffer.class, pixels.rewind())));
            return planes;
        }
    }
}
