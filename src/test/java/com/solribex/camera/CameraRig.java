/*
 * Fakes the camera hardware for the tests. It registers camera characteristics with Robolectric's
 * CameraManager shadow and shadows the capture session so that preview and still requests are
 * recorded instead of run. It also feeds a JPEG straight into the fragment's capture handling.
 * Tests use it in order: reset and addCamera before the activity starts, openCamera once the
 * fragment exists, then press and deliverJpeg. The fragment works on its own handler thread, so
 * idle and waitFor pump every live looper and poll until the expected state appears.
 */
package com.solribex.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.HighSpeedVideoConfiguration;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.solribex.starcamera.MainActivity;
import com.solribex.starcamera.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the camera device for the tests: cameras for Robolectric's camera2 shadows, the preview
 * texture, the requests the app sends, and a JPEG for each capture.
 */
public class CameraRig {

    /**
     * Internal format codes that StreamConfigurationMap reports as JPEG and as SurfaceTexture
     * output sizes.
     */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;
    private static final int HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED = 0x22;

    /**
     * Written from the fragment's background thread and read by the test thread, hence
     * copy-on-write lists.
     */
    public static final List<CaptureRequest> previews = new CopyOnWriteArrayList<>();
    public static final List<CaptureRequest> stills = new CopyOnWriteArrayList<>();

    /**
     * Records the requests that reach the capture session.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class RecordingSession extends ShadowCameraCaptureSessionImpl {
        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, android.hardware.camera2.CameraCaptureSession.CaptureCallback callback, Handler handler) {
            previews.add(request);
            // A made-up sequence id; the fragment ignores the return value.
            return 1;
        }

        @Override
        @Implementation
        protected int capture(CaptureRequest request, android.hardware.camera2.CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Recorded only and no image is produced, so tests call deliverJpeg for the picture.
            stills.add(request);
            return 1;
        }
    }

    /**
     * Clears what earlier tests left in the app's static state and grants both permissions.
     */
    public static void reset() {
        // The app keeps these in static fields, which carry over between tests in one JVM.
        previews.clear();
        stills.clear();
        CameraFragment.lensFacing = CameraCharacteristics.LENS_FACING_BACK;
        MainActivity.collageId = 1;
        MainActivity.effectId = R.drawable.lcarme;
        MainActivity.cos = CamOverlaySize.CAM_OVERLAY_SIZE_1_1;
        MainActivity.isCapturing = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void addCamera(String id, int facing, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = shadowOf(c);
        sc.set(CameraCharacteristics.LENS_FACING, facing);
        sc.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        // 90 is what the capture test expects as the JPEG orientation.
        sc.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // From these, openCamera picks the larger JPEG size, 1600x1200, and the only preview size,
        // 1280x960, which is under the full HD cap.
        StreamConfiguration[] outputs = {
                new StreamConfiguration(HAL_PIXEL_FORMAT_BLOB, 640, 480, false),
                new StreamConfiguration(HAL_PIXEL_FORMAT_BLOB, 1600, 1200, false),
                new StreamConfiguration(HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED, 1280, 960, false)};
        // No durations are given, and the remaining map arguments are left empty.
        StreamConfigurationDuration[] none = {};
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                outputs, none, none, null, null, null, null, null, null, null, null, null, null, null, null,
                new HighSpeedVideoConfiguration[0], null, false));
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera(id, c);
    }

    public static CameraFragment cameraFragment(Activity activity) {
        return (CameraFragment) activity.getFragmentManager().findFragmentById(R.id.camera_container);
    }

    /**
     * Hands the fragment its preview texture, as the display does, and waits until the camera has
     * opened and its first preview runs.
     */
    public static CameraFragment openCamera(Activity activity) {
        // Lets startup finish so the fragment's view exists and onResume has run.
        idle();
        CameraFragment fragment = cameraFragment(activity);
        // Counted first so the wait is for a preview started by this call, not an earlier one.
        int started = previews.size();
        TextureView texture = (TextureView) fragment.getView().findViewById(R.id.texture);
        // The fragment ignores the size passed here; it sets the buffer size itself in openCamera.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        waitFor(() -> previews.size() > started);
        return fragment;
    }

    /**
     * Delivers a photo of one colour as the JPEG of the last capture.
     */
    public static void deliverJpeg(Activity activity, int width, int height, int color) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG loss small enough for assertColor's tolerance.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Bypasses the ImageReader and runs onPictureTaken on the test thread.
        cameraFragment(activity).onPictureTaken(out.toByteArray());
        // Runs work queued by the capture handling, such as starting the share screen, before the
        // caller checks.
        idle();
    }

    public static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Loopers of HandlerThreads that were quit in onPause are skipped, since their threads
            // have ended.
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Runs the loopers until the condition holds; the app's own threads go on meanwhile.
     */
    public static void waitFor(Condition condition) {
        // Fails after 15 seconds instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                // A short sleep lets the fragment's real background thread progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
