/*
 * Runs a camera2 preview on a TextureView and takes JPEG stills, cropping each to the overlay
 * shape and blending the chosen effect art into it before handing the bitmap to the host's
 * listener. onResume starts a background handler thread. Once both the permission and the texture
 * are there, openCamera sizes an ImageReader and the preview buffer and opens the device. The
 * device callback then builds one session holding both surfaces and starts the repeating preview.
 * Every preview or still request is built by newRequest from a fresh template plus the stored
 * key/value and flash mode, so those fields are the state the public setters change. Captured
 * JPEGs arrive on the background thread and reach the listener on the UI thread, and onPause
 * closes session, device and reader before stopping the thread.
 */
package com.solribex.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solribex.starcamera.MainActivity;
import com.solribex.starcamera.R;
import com.solribex.util.Util;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera preview and still capture through camera2, with an effect image shown over the preview
 * and blended into each capture.
 */
public class CameraFragment extends Fragment {

    private static final String TAG = "CameraFragment";
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * The preview stream is kept at or below full HD.
     */
    private static final int MAX_PREVIEW_AREA = 1920 * 1080;

    /**
     * Lens facing that the next opened camera has; MainActivity flips it before a switch.
     */
    public static int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
    public boolean isOpeningActivity = false;
    /**
     * Value last passed to createCameraPreviewSession.
     */
    public int value = CaptureRequest.CONTROL_AWB_MODE_OFF;

    /**
     * Key and value of the one extra control that every preview and still request sets.
     * onConfigured stores effect mode off here each time a camera opens, and no request can be
     * built before that, so the initial value is replaced before it is ever sent.
     */
    private CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_EFFECT_MODE;
    /**
     * Compared only against CameraMetadata.FLASH_MODE_OFF in applyFlashMode; any other value is
     * sent as CONTROL_AE_MODE, so the first preview asks for auto flash.
     */
    private int flashMode = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
    /**
     * Kept so onPictureTaken can decode the same art at full size for the blend instead of reading
     * it back from the ImageView.
     */
    private int effectResId;
    private OnImageCaptureListener listener;

    private TextureView textureView;
    private ImageView imgEffect;
    private SurfaceTexture previewTexture;
    /**
     * Built from previewTexture in openCamera; the same Surface goes into the session's output
     * list and into every preview request.
     */
    private Surface previewSurface;
    /**
     * Set only after the sizes and reader are ready. takePicture reads it for the sensor
     * orientation, and hasFlashSupport reports no flash while it is still null.
     */
    private CameraCharacteristics characteristics;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private HandlerThread backgroundThread;
    /**
     * Camera, session and image callbacks all run on this handler's thread, so real captures reach
     * onPictureTaken off the UI thread.
     */
    private Handler backgroundHandler;

    public interface OnImageCaptureListener {
        void onImageCapture(Bitmap bitmap);

        /**
         * Effect strength, 0 to 100.
         */
        int getAlphaValue();
    }

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    public void setImageCaptureListener(OnImageCaptureListener listener) {
        this.listener = listener;
    }

    /**
     * A fragment that the system restores is handed no listener, so it takes its host's.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (listener == null) {
            listener = (OnImageCaptureListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textureView = (TextureView) view.findViewById(R.id.texture);
        imgEffect = (ImageView) view.findViewById(R.id.img_effect);
        // Restores the effect chosen in MainActivity, so a new fragment, e.g. after a camera
        // switch, shows the same art.
        setImgEffectResource(MainActivity.effectId);
        // Needs listener already set, which onAttach ensures; a host that does not implement the
        // interface fails at the cast there.
        setAlphaValue(listener.getAlphaValue());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread must exist before openCamera, which hands backgroundHandler to the reader and
        // to CameraManager.openCamera.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // When the texture already exists, onSurfaceTextureAvailable will not fire again, so the
        // camera opens here; otherwise the listener opens it once the texture arrives.
        if (textureView.isAvailable()) {
            previewTexture = textureView.getSurfaceTexture();
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // Camera objects are closed while their callback thread is still alive; quitSafely then
        // lets messages already queued run before join returns.
        closeCamera();
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while stopping the camera thread", e);
        }
        // Nulled so the next onResume always builds a fresh thread and handler.
        backgroundThread = null;
        backgroundHandler = null;
        super.onPause();
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            previewTexture = surface;
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reopens only when the texture is already there; if it is not, the texture listener calls
        // openCamera later, which then passes the permission check.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && previewTexture != null) {
            openCamera();
        }
    }

    /**
     * Opens the camera whose lens faces lensFacing, asking for the camera permission first when
     * it is missing.
     */
    private void openCamera() {
        // On API 23 and up a missing permission ends this call after the request;
        // onRequestPermissionsResult calls back in once the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String id = cameraFacing(manager, lensFacing);
            // No camera with that facing leaves the preview blank, with nothing logged.
            if (id == null) {
                return;
            }
            CameraCharacteristics c = manager.getCameraCharacteristics(id);
            StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Stills use the largest JPEG size listed, while preview sizes are capped at
            // MAX_PREVIEW_AREA. With CameraRig's camera (JPEG 640x480 and 1600x1200, preview
            // 1280x960) this gives a 1600x1200 reader and a 1280x960 preview buffer.
            Size jpegSize = largest(map.getOutputSizes(ImageFormat.JPEG), Integer.MAX_VALUE);
            Size previewSize = largest(map.getOutputSizes(SurfaceTexture.class), MAX_PREVIEW_AREA);
            // Room for two images; onImageAvailable closes each one as soon as its bytes are
            // copied, so the reader does not run out.
            imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(onImageAvailableListener, backgroundHandler);
            previewTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewSurface = new Surface(previewTexture);
            // Assigned after every call that can throw and just before opening, so the state
            // callback, newRequest and hasFlashSupport see the characteristics of the camera being
            // opened.
            characteristics = c;
            // The outcome arrives in stateCallback on the background thread.
            manager.openCamera(id, stateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Cannot open the camera", e);
        }
    }

    /**
     * The id of the first camera whose lens faces that way, or null when there is none.
     */
    private static String cameraFacing(CameraManager manager, int lensFacing) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            // The Integer is unboxed for the comparison, so a camera that does not report its
            // facing is skipped first. Ids are tried in the order the manager lists them.
            if (facing != null && facing == lensFacing) {
                return id;
            }
        }
        return null;
    }

    /**
     * The largest of the sizes whose area is at most maxArea, or the first when none is.
     */
    private static Size largest(Size[] sizes, int maxArea) {
        Size best = null;
        for (Size s : sizes) {
            // Areas are computed as long so that width times height cannot overflow int.
            long area = (long) s.getWidth() * s.getHeight();
            // Strict greater-than keeps the first of equally large sizes. Example with maxArea
            // 2073600: 1280x960 (1228800) can be kept, while 2560x1920 (4915200) is skipped.
            if (area <= maxArea && (best == null || area > (long) best.getWidth() * best.getHeight())) {
                best = s;
            }
        }
        // When every size is over the cap, the first one listed is returned even though it exceeds
        // maxArea.
        return best != null ? best : sizes[0];
    }

    private void closeCamera() {
        // Closed in the order session, device, reader. Each field is nulled, so takePicture and
        // createCameraPreviewSession return early afterwards and the next openCamera starts clean.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            try {
                // Both surfaces go into one session, because a request may only target surfaces
                // configured in its session; preview and still requests then share it without
                // reconfiguring.
                cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                // The device may have been closed by onPause, a disconnection or
                                // an error while the session was being configured.
                                if (cameraDevice == null) {
                                    return;
                                }
                                captureSession = session;
                                // Every newly opened camera starts with effect mode off, which
                                // replaces any key/value stored before.
                                createCameraPreviewSession(CaptureRequest.CONTROL_EFFECT_MODE,
                                        CaptureRequest.CONTROL_EFFECT_MODE_OFF);
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                                // Nothing is retried. captureSession stays null, so the preview
                                // stays blank and takePicture keeps returning early.
                                Log.e(TAG, "Capture session configuration failed");
                            }
                        }, backgroundHandler);
            } catch (CameraAccessException e) {
                Log.e(TAG, "Cannot start the capture session", e);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Nulling the field makes a pending onConfigured drop its session. Nothing reopens the
            // camera until the next onResume or texture callback.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * (Re)starts the repeating preview request from the preview template with just this key set,
     * so a key set before falls back to the template's value.
     */
    public void createCameraPreviewSession(CaptureRequest.Key<Integer> key, int value) {
        // Stored even when no session exists yet; takePicture and setFlashMode reuse these for
        // their requests.
        this.key = key;
        this.value = value;
        if (captureSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = newRequest(CameraDevice.TEMPLATE_PREVIEW, previewSurface);
            // Replaces whatever request was repeating; no capture callback is passed because
            // nothing reads the preview results.
            captureSession.setRepeatingRequest(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Cannot start the preview", e);
        }
    }

    public void takePicture() {
        if (captureSession == null) {
            return;
        }
        try {
            // The still targets only the reader's surface, and its JPEG comes back through
            // onImageAvailableListener.
            CaptureRequest.Builder builder = newRequest(CameraDevice.TEMPLATE_STILL_CAPTURE, imageReader.getSurface());
            // Uses the sensor orientation as given, e.g. 90 for CameraRig's camera, which is what
            // the capture test expects.
            builder.set(CaptureRequest.JPEG_ORIENTATION, characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
            captureSession.capture(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Cannot take the picture", e);
        }
    }

    /**
     * A request from the template to the target with the last key/value and the flash mode.
     */
    private CaptureRequest.Builder newRequest(int template, Surface target) throws CameraAccessException {
        // Needs cameraDevice non-null. Both callers get here only once captureSession is set, and
        // onConfigured sets it only after checking the device.
        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(template);
        builder.addTarget(target);
        builder.set(key, value);
        applyFlashMode(builder);
        return builder;
    }

    /**
     * FLASH_MODE_OFF stands for no flash with auto-exposure on; a camera without a flash always
     * gets that.
     */
    private void applyFlashMode(CaptureRequest.Builder builder) {
        // Example: ALWAYS_FLASH on CameraRig's front camera, which reports no flash, yields AE
        // mode ON and FLASH_MODE off, as the switch test checks.
        if (flashMode == CameraMetadata.FLASH_MODE_OFF || !hasFlashSupport()) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        } else {
            builder.set(CaptureRequest.CONTROL_AE_MODE, flashMode);
        }
    }

    public void setFlashMode(int mode) {
        flashMode = mode;
        // Rebuilds the preview with the stored key/value so the new mode applies at once; with no
        // session the mode is only stored.
        createCameraPreviewSession(key, value);
    }

    public boolean hasFlashSupport() {
        // False before any camera has opened, because characteristics is then null, and false when
        // the camera does not report the key.
        Boolean available = characteristics == null ? null : characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return available != null && available;
    }

    public boolean hasFrontFacingCamera() {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Checks the camera list, not the open camera; an access failure counts as no front
            // camera.
            return cameraFacing(manager, CameraCharacteristics.LENS_FACING_FRONT) != null;
        } catch (CameraAccessException e) {
            Log.e(TAG, "Cannot list the cameras", e);
        }
        return false;
    }

    /**
     * Shows or hides the effect overlay and returns whether it is now visible.
     */
    public boolean setOverlayVisibility() {
        boolean visible = imgEffect.getVisibility() != View.VISIBLE;
        // INVISIBLE rather than GONE keeps the overlay's place in the layout; onPictureTaken reads
        // this same visibility to decide whether to blend.
        imgEffect.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return visible;
    }

    public void setImgEffectResource(int resId) {
        effectResId = resId;
        // effectResId must stay equal to what the overlay shows, so that the captured blend uses
        // the same art.
        imgEffect.setImageResource(resId);
    }

    public void setAlphaValue(int progress) {
        // Maps the 0 to 100 slider onto view alpha, e.g. 80 gives 0.8.
        imgEffect.setAlpha(progress / 100f);
    }

    private final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Runs on the background thread; a JPEG image has a single plane holding the
            // compressed bytes.
            Image image = reader.acquireNextImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
            // Closed before decoding, so the reader's slot is free while the slower bitmap work
            // runs.
            image.close();
            onPictureTaken(jpeg);
        }
    };

    /**
     * Crops the JPEG centred to the overlay's shape, blends in the effect while the overlay is
     * visible, and hands the result to the listener on the UI thread.
     */
    void onPictureTaken(byte[] jpeg) {
        // Runs on the calling thread: the background thread for real captures, the test thread
        // when CameraRig.deliverJpeg calls it.
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Height is passed first. Example: a 400x300 photo with the 1:1 shape gives 300x300, so
        // left is 50 and top is 0, trimming 50 pixels from each side.
        Size crop = Util.calculateSize(photo.getHeight(), photo.getWidth(), MainActivity.cos);
        final Bitmap bitmap = Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int left = (photo.getWidth() - crop.getWidth()) / 2;
        int top = (photo.getHeight() - crop.getHeight()) / 2;
        Rect whole = new Rect(0, 0, crop.getWidth(), crop.getHeight());
        // Copies just the centred source rectangle into the new bitmap at 1:1 scale.
        canvas.drawBitmap(photo, new Rect(left, top, left + crop.getWidth(), top + crop.getHeight()), whole, null);
        // The full photo is freed at once because only the crop is kept.
        photo.recycle();
        if (imgEffect.getVisibility() == View.VISIBLE) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // Converts the 0 to 100 strength into a paint alpha by integer maths: 50 gives 127 and
            // 80 gives 204.
            paint.setAlpha(listener.getAlphaValue() * 255 / 100);
            Bitmap effect = BitmapFactory.decodeResource(getResources(), effectResId);
            // A null source rect stretches the whole effect image over the crop, so the art covers
            // the crop whatever its own size.
            canvas.drawBitmap(effect, null, whole, paint);
            effect.recycle();
        }
        // The listener is called on the UI thread because this method may run on the camera
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onImageCapture(bitmap);
            }
        });
    }
}
