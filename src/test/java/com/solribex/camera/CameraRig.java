package com.solribex.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * Plays the camera device for the tests: cameras for Robolectric's camera2 shadows, the preview
 * texture, and JPEG frames.
 */
public class CameraRig {

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void addCamera(String id, int facing, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = shadowOf(c);
        sc.set(CameraCharacteristics.LENS_FACING, facing);
        sc.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        sc.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera(id, c);
    }
}
