/*
 * Launches MainActivity under Robolectric with one back-facing camera registered and opens that
 * camera. It then checks the starting state: the capture button is shown, the lists hold 25
 * collage layouts and 20 effects, and the collage panel is hidden.
 */
package com.solribex.starcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solribex.camera.CameraRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does: the camera preview runs under the buttons and both lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheCameraScreen() {
        // Reset first so cameras or state from another test do not carry into this launch.
        CameraRig.reset();
        CameraRig.addCamera("0", android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The camera is opened only after setup(), once the activity's views exist.
        CameraRig.openCamera(activity);

        assertTrue(activity.findViewById(R.id.btn_capture).isShown());
        assertEquals(25, ((RecyclerView) activity.findViewById(R.id.collage_view)).getAdapter().getItemCount());
        assertEquals(20, ((RecyclerView) activity.findViewById(R.id.effects_view)).getAdapter().getItemCount());
        // GONE rather than INVISIBLE, so the collage panel takes no space until it is opened.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_below_collage).getVisibility());
    }
}
