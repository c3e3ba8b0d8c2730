/*
 * Drives the camera screen's panels with clicks and checks visibility, selections and drawables.
 * setUp builds a fresh activity with one back camera for every test. The helpers press buttons
 * through the camera rig and pick list rows by clicking their item views. They also read which
 * drawable resource the effect overlay inside the camera fragment was created from. Selections are
 * read from the static fields MainActivity.collageId and MainActivity.effectId.
 */
package com.solribex.starcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solribex.camera.CameraRig;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera screen's panels and labels: collage choice, effects and the timer label.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Rebuilt in setUp for every test, after the rig is reset and camera "0" is added.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        CameraRig.reset();
        CameraRig.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CameraRig.openCamera(activity);
    }

    private void press(int id) {
        CameraRig.press(activity, id);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Clicks the row's item view directly. findViewHolderForAdapterPosition gives null for a row
     * that is not laid out, so the position must be one the list shows.
     */
    private void pick(int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        CameraRig.idle();
    }

    private int effectShown() {
        ImageView overlay = (ImageView) CameraRig.cameraFragment(activity).getView().findViewById(R.id.img_effect);
        // Robolectric's shadow records the resource the drawable was inflated from, so the test
        // compares resource ids rather than pixels.
        return shadowOf(overlay.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void collagePanelSlidesUpHidesAndSetsTheChosenLayout() {
        activity.findViewById(R.id.btn_collage).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.layout_below_collage));
        // The panel is given a slide animation at click time, and the rig idles before the close
        // control is pressed.
        assertNotNull(activity.findViewById(R.id.layout_below_collage).getAnimation());
        CameraRig.idle();
        // Both the panel's own area and the down button close it.
        press(R.id.layout_collage_down);
        assertEquals(View.GONE, visibility(R.id.layout_below_collage));
        press(R.id.btn_collage);
        press(R.id.btn_collage_down);
        assertEquals(View.GONE, visibility(R.id.layout_below_collage));

        press(R.id.btn_collage);
        View center = activity.findViewById(R.id.img_center);
        int width = center.getWidth();
        // Row 1 is collage 2. The centre view keeps its width and takes half of it as height, so
        // 600 wide gives 300 tall, and the collage button shows coll_ic2.
        pick(R.id.collage_view, 1);
        assertEquals(2, MainActivity.collageId);
        assertEquals(View.GONE, visibility(R.id.layout_below_collage));
        assertEquals(width, center.getWidth());
        assertEquals(width / 2, center.getHeight());
        assertEquals(R.drawable.coll_ic2, shadowOf(activity.findViewById(R.id.btn_collage).getBackground()).getCreatedFromResId());
    }

    @Test
    public void effectsPanelPicksAndShufflesTheOverlayEffect() {
        press(R.id.btn_effects);
        assertEquals(View.VISIBLE, visibility(R.id.layout_below_effects));
        pick(R.id.effects_view, 2);
        // Row 2 is the lcomos effect. effectId holds the drawable resource itself, and the overlay
        // is drawn at half opacity.
        assertEquals(R.drawable.lcomos, effectShown());
        assertEquals(R.drawable.lcomos, MainActivity.effectId);
        assertEquals(0.5f, CameraRig.cameraFragment(activity).getView().findViewById(R.id.img_effect).getAlpha(), 0.001f);

        Set<Integer> shuffled = new HashSet<>();
        // Each shuffle must change the effect, and the overlay must follow it. Across 300 draws,
        // each taken from the 19 other effects, all 20 are expected to appear.
        for (int i = 0; i < 300; i++) {
            int before = MainActivity.effectId;
            press(R.id.btn_shuffle);
            assertNotEquals(before, MainActivity.effectId);
            assertEquals(MainActivity.effectId, effectShown());
            shuffled.add(MainActivity.effectId);
        }
        assertEquals(20, shuffled.size());
        press(R.id.layout_effects_down);
        assertEquals(View.GONE, visibility(R.id.layout_below_effects));
        press(R.id.btn_effects);
        press(R.id.btn_effects_down);
        assertEquals(View.GONE, visibility(R.id.layout_below_effects));
    }

    @Test
    public void timerButtonShowsItsSettingForHalfASecond() {
        final TextView label = (TextView) activity.findViewById(R.id.timer_text);
        assertEquals(View.GONE, label.getVisibility());
        press(R.id.btn_timer);
        // The label appears with the new setting "2" and the button shows timer2. Afterwards the
        // label hides but keeps its text.
        CameraRig.waitFor(() -> "2".contentEquals(label.getText()) && label.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.timer2, shadowOf(activity.findViewById(R.id.btn_timer).getBackground()).getCreatedFromResId());
        CameraRig.waitFor(() -> label.getVisibility() == View.GONE);
        assertEquals("2", label.getText().toString());
    }
}
