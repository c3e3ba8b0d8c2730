/*
 * Drives the camera screen end to end under Robolectric. Each test starts MainActivity, lets
 * CameraRig hand the fragment a texture and wait for its first preview, and presses buttons. It
 * then checks the CaptureRequests the rig recorded, the button backgrounds and tags, or the bitmap
 * the share screen receives. setUp resets the app's static state and registers one back camera
 * with a flash, so a test adds any other camera before start. Photos are single-colour JPEGs fed
 * straight into onPictureTaken, expected colours come from the same effect art and alpha within a
 * small tolerance, and native graphics mode makes bitmaps draw real pixels.
 */
package com.solribex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solribex.starcamera.MainActivity;
import com.solribex.starcamera.R;
import com.solribex.starcamera.ShareImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera screen's jobs through MainActivity's buttons, with CameraRig playing the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest {

    /**
     * One colour for every delivered photo, so any part of the crop without effect compares
     * against it.
     */
    private static final int PHOTO = Color.rgb(20, 60, 200);
    private MainActivity activity;

    @Before
    public void setUp() {
        // Static fields and recorded requests outlive a test, so they are cleared before the
        // camera is added.
        CameraRig.reset();
        CameraRig.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
    }

    private void start() {
        // setup runs create, start and resume, so the camera fragment is attached but has no
        // texture yet.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void press(int id) {
        // Each press drains the loopers, so posted UI work has finished before the test checks.
        CameraRig.press(activity, id);
    }

    private int background(int id) {
        // Compares which drawable resource a button shows rather than the drawable object.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static CaptureRequest lastPreview() {
        // Every restart of the preview appends an entry, so the last one is the request now
        // repeating.
        return CameraRig.previews.get(CameraRig.previews.size() - 1);
    }

    /**
     * Opens the share screen that the last capture started and gives its first image.
     */
    private Bitmap sharedShot() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Fails when the capture did not start the share screen; the same intent then builds that
        // screen so it receives the image.
        assertEquals(ShareImageActivity.class.getName(), next.getComponent().getClassName());
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, next).setup().get();
        return ((BitmapDrawable) ((ImageView) share.findViewById(R.id.img1)).getDrawable()).getBitmap();
    }

    /**
     * A pixel of the effect art away from its word, and the photo with it laid over at alpha.
     */
    private static int blended(int effectRes, int alpha) {
        Bitmap effect = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), effectRes);
        // Sampled at the horizontal centre and one eighth of the height. Because the effect is
        // stretched over the whole crop, pixel (150, 37) of a 300x300 shot lands on the same
        // relative spot.
        int e = effect.getPixel(effect.getWidth() / 2, effect.getHeight() / 8);
        return Color.rgb(mix(Color.red(PHOTO), Color.red(e), alpha),
                mix(Color.green(PHOTO), Color.green(e), alpha), mix(Color.blue(PHOTO), Color.blue(e), alpha));
    }

    private static int mix(int under, int over, int alpha) {
        // Blend of an opaque layer over the photo in integer maths; e.g. with alpha 127, a channel
        // of 20 under 255 gives (20*128 + 255*127)/255 = 137.
        return (under * (255 - alpha) + over * alpha) / 255;
    }

    private static void assertColor(int expected, int actual) {
        // Sum of absolute channel differences; staying below 15 absorbs JPEG loss and rounding
        // between the paint's blend and mix.
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("expected #%06X, was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF), diff < 15);
    }

    @Test
    public void captureGivesOneShotOfTheOverlayShapeWithTheEffectAndOpensTheShareScreen() {
        start();
        CameraRig.openCamera(activity);
        press(R.id.btn_capture);

        // One press gives exactly one still request. Orientation 90 is the rig's sensor
        // orientation, and auto flash is the fragment's starting flash mode.
        assertEquals(1, CameraRig.stills.size());
        CaptureRequest still = CameraRig.stills.get(0);
        assertEquals(90, (int) still.get(CaptureRequest.JPEG_ORIENTATION));
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) still.get(CaptureRequest.CONTROL_AE_MODE));

        // reset set the 1:1 shape, so the 400x300 photo is cropped to 300x300. The expected blend
        // uses strength 50, which the test expects before the slider is touched.
        CameraRig.deliverJpeg(activity, 400, 300, PHOTO);
        Bitmap shot = sharedShot();
        assertEquals(300, shot.getWidth());
        assertEquals(300, shot.getHeight());
        assertColor(blended(R.drawable.lcarme, 50 * 255 / 100), shot.getPixel(150, 300 / 8));
    }

    @Test
    public void aRecreatedScreenFillsTheLayoutChosenBeforeIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Picks the second collage layout; recreating the activity then checks that the choice
        // survives.
        press(R.id.btn_collage);
        ((RecyclerView) activity.findViewById(R.id.collage_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        activity = controller.recreate().get();
        CameraRig.openCamera(activity);
        press(R.id.btn_capture);
        CameraRig.deliverJpeg(activity, 400, 300, PHOTO);
        // The first shot does not open the share screen, so the chosen layout takes more than one
        // shot.
        assertNull(shadowOf(activity).getNextStartedActivity());
        press(R.id.btn_capture);
        CameraRig.deliverJpeg(activity, 400, 300, PHOTO);
        // Width 400 is the whole photo width, whereas the 1:1 shape set by reset would give 300,
        // so a different shape is in force after recreation.
        assertEquals(400, sharedShot().getWidth());
    }

    @Test
    public void captureWithoutStoragePermissionAsksForIt() {
        // Camera stays granted from reset; only storage is denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        CameraRig.openCamera(activity);
        press(R.id.btn_capture);

        // No still request may reach the session while storage permission is missing.
        assertTrue(CameraRig.stills.isEmpty());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void cameraPermissionIsAskedForAndTheCameraOpensOnceGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        // Drains startup so the fragment has its view before the texture callback is invoked by
        // hand.
        CameraRig.idle();
        CameraFragment fragment = CameraRig.cameraFragment(activity);
        ((TextureView) fragment.getView().findViewById(R.id.texture)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        // Activity.requestPermissions starts the permission screen, so the request shows up as a
        // started intent listing the permission names.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Manifest.permission.CAMERA, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // Nothing reached the session while the camera permission was missing.
        assertTrue(CameraRig.previews.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Code 1 is the fragment's camera request code. The texture was already handed over, so
        // this call itself opens the camera.
        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The camera opens on the fragment's background thread, so the test polls instead of
        // checking at once.
        CameraRig.waitFor(() -> !CameraRig.previews.isEmpty());
    }

    @Test
    public void timerCyclesAndATimedPressShootsOnceAfterTheCountdown() {
        start();
        CameraRig.openCamera(activity);
        final TextView label = (TextView) activity.findViewById(R.id.timer_text);
        press(R.id.btn_timer);
        // The label changes asynchronously, so the test polls; the first press moves the timer
        // from off to 2.
        CameraRig.waitFor(() -> "2".contentEquals(label.getText()));
        assertEquals(R.drawable.timer2, background(R.id.btn_timer));

        long pressed = System.currentTimeMillis();
        // The second press falls during the countdown and must not add a second shot.
        press(R.id.btn_capture);
        press(R.id.btn_capture);
        CameraRig.waitFor(() -> CameraRig.stills.size() == 1);
        // The still comes only after the 2 second countdown.
        assertTrue(System.currentTimeMillis() - pressed >= 2000);
        // After the shot the timer keeps its 2 setting and the capture flag clears; the count is
        // checked again so no late second shot slips through.
        CameraRig.waitFor(() -> "2".contentEquals(label.getText()) && !MainActivity.isCapturing);
        assertEquals(1, CameraRig.stills.size());

        // Further presses cycle from 2 to 5 and then to off.
        press(R.id.btn_timer);
        CameraRig.waitFor(() -> "5".contentEquals(label.getText()));
        assertEquals(R.drawable.timer5, background(R.id.btn_timer));
        press(R.id.btn_timer);
        CameraRig.waitFor(() -> "OFF".contentEquals(label.getText()));
        assertEquals(R.drawable.timer, background(R.id.btn_timer));
    }

    @Test
    public void flashCyclesAutoAlwaysNeverAuto() {
        start();
        CameraRig.openCamera(activity);
        View flash = activity.findViewById(R.id.btn_flash);
        // The first preview already carries auto flash, the fragment's starting mode.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) lastPreview().get(CaptureRequest.CONTROL_AE_MODE));

        press(R.id.btn_flash);
        assertEquals("alwaysMode", flash.getTag());
        assertEquals(R.drawable.f_always, background(R.id.btn_flash));
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, (int) lastPreview().get(CaptureRequest.CONTROL_AE_MODE));

        press(R.id.btn_flash);
        assertEquals("neverMode", flash.getTag());
        assertEquals(R.drawable.f_never, background(R.id.btn_flash));
        // Never mode is sent as plain auto-exposure with FLASH_MODE off, which applyFlashMode does
        // for FLASH_MODE_OFF.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) lastPreview().get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) lastPreview().get(CaptureRequest.FLASH_MODE));

        press(R.id.btn_flash);
        assertEquals("autoMode", flash.getTag());
        assertEquals(R.drawable.f_auto, background(R.id.btn_flash));
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) lastPreview().get(CaptureRequest.CONTROL_AE_MODE));
    }

    @Test
    public void switchOpensTheFrontCameraWhichHasNoFlash() {
        // Added before start so the switch finds it; this front camera reports no flash.
        CameraRig.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, false);
        start();
        CameraFragment back = CameraRig.openCamera(activity);
        press(R.id.btn_switch_camera);

        // The switch replaces the fragment, so the camera is opened again on the new one.
        CameraFragment front = CameraRig.openCamera(activity);
        assertNotSame(back, front);
        assertEquals(CameraCharacteristics.LENS_FACING_FRONT, CameraFragment.lensFacing);
        press(R.id.btn_flash);
        // With no flash the press only shows a toast and the tag stays auto. The preview gets AE
        // mode ON because hasFlashSupport is false.
        assertEquals("Camera doesn't Support Flash.", ShadowToast.getTextOfLatestToast());
        assertEquals("autoMode", activity.findViewById(R.id.btn_flash).getTag());
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) lastPreview().get(CaptureRequest.CONTROL_AE_MODE));
    }

    @Test
    public void switchWithOnlyABackCameraSaysSo() {
        start();
        CameraFragment back = CameraRig.openCamera(activity);
        press(R.id.btn_switch_camera);

        // With no front camera the switch shows a dialog and keeps the same fragment.
        assertEquals("No other Camera Found!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(back, CameraRig.cameraFragment(activity));
    }

    @Test
    public void whiteBalanceWalksFluorescentShadeTwilightAndBack() {
        start();
        CameraRig.openCamera(activity);
        int[] modes = {CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT, CaptureRequest.CONTROL_AWB_MODE_SHADE,
                CaptureRequest.CONTROL_AWB_MODE_TWILIGHT};
        int[] images = {R.drawable.auto1, R.drawable.auto2, R.drawable.auto3};
        for (int i = 0; i < modes.length; i++) {
            press(R.id.btn_smile);
            // Each press restarts the preview with the next white balance mode as its one extra
            // key.
            assertEquals(modes[i], (int) lastPreview().get(CaptureRequest.CONTROL_AWB_MODE));
            assertEquals(images[i], background(R.id.btn_smile));
        }
        press(R.id.btn_smile);
        // The fourth press goes back to effect mode off. Each request starts from the template, so
        // the white balance key is then absent.
        assertNull(lastPreview().get(CaptureRequest.CONTROL_AWB_MODE));
        assertEquals(CaptureRequest.CONTROL_EFFECT_MODE_OFF, (int) lastPreview().get(CaptureRequest.CONTROL_EFFECT_MODE));
        assertEquals(R.drawable.auto, background(R.id.btn_smile));
        // A further press starts the walk again at fluorescent.
        press(R.id.btn_smile);
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT, (int) lastPreview().get(CaptureRequest.CONTROL_AWB_MODE));
    }

    @Test
    public void hiddenOverlayIsLeftOutOfTheShot() {
        start();
        CameraFragment fragment = CameraRig.openCamera(activity);
        // Toggling hides the overlay and swaps the button art.
        press(R.id.btn_overlay);
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.img_effect).getVisibility());
        assertEquals(R.drawable.overlay_fade, background(R.id.btn_overlay));

        press(R.id.btn_capture);
        // A 300x400 photo cropped 1:1 is width-bound, giving 300x300 with top 50; with the overlay
        // hidden, the centre pixel is the plain photo colour.
        CameraRig.deliverJpeg(activity, 300, 400, PHOTO);
        assertColor(PHOTO, sharedShot().getPixel(150, 150));

        press(R.id.btn_overlay);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.img_effect).getVisibility());
        assertEquals(R.drawable.overlay_active, background(R.id.btn_overlay));
    }

    @Test
    public void pickedEffectAndSliderAreWhatTheShotBlends() {
        start();
        CameraFragment fragment = CameraRig.openCamera(activity);
        press(R.id.btn_effects);
        RecyclerView effects = (RecyclerView) activity.findViewById(R.id.effects_view);
        // The assertions below expect position 4 in the effects list to be the lenyo art.
        effects.findViewHolderForAdapterPosition(4).itemView.performClick();
        ((SeekBar) activity.findViewById(R.id.effect_seekbar)).setProgress(80);
        // Drains the work that the click and the slider change posted.
        CameraRig.idle();

        ImageView overlay = (ImageView) fragment.getView().findViewById(R.id.img_effect);
        assertEquals(R.drawable.lenyo, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        // Slider 80 reaches the overlay as alpha 0.8 through setAlphaValue.
        assertEquals(0.8f, overlay.getAlpha(), 0.001f);
        press(R.id.btn_capture);
        CameraRig.deliverJpeg(activity, 400, 300, PHOTO);
        // The shot blends the picked art at 80 * 255 / 100 = 204.
        assertColor(blended(R.drawable.lenyo, 80 * 255 / 100), sharedShot().getPixel(150, 300 / 8));
    }
}
