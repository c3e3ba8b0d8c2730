/*
 * Checks Util.calculateSize on an area 400 tall and 300 wide. For each CamOverlaySize shape it
 * must return the largest size of that shape that fits. The result is a Size(width, height),
 * although height is passed first.
 */
package com.solribex.util;

import static org.junit.Assert.assertEquals;

import android.util.Size;

import com.solribex.camera.CamOverlaySize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void eachShapeIsTheLargestThatFitsWithHeightGivenFirst() {
        int height = 400;
        int width = 300;
        assertEquals(new Size(300, 300), Util.calculateSize(height, width, CamOverlaySize.CAM_OVERLAY_SIZE_1_1));
        assertEquals(new Size(300, 150), Util.calculateSize(height, width, CamOverlaySize.CAM_OVERLAY_SIZE_2_1));
        assertEquals(new Size(300, 100), Util.calculateSize(height, width, CamOverlaySize.CAM_OVERLAY_SIZE_3_1));
        assertEquals(new Size(300, 75), Util.calculateSize(height, width, CamOverlaySize.CAM_OVERLAY_SIZE_4_1));
        // Shapes named 1_n are n times taller than wide, so height is the limit and 1_2 gives
        // 400/2 = 200 wide.
        assertEquals(new Size(200, 400), Util.calculateSize(height, width, CamOverlaySize.CAM_OVERLAY_SIZE_1_2));
        // Fractions are cut, not rounded: 400/3 = 133.3 gives 133, and 1_2by3 gives 400·2/3 =
        // 266.7, which becomes 266.
        assertEquals(new Size(133, 400), Util.calculateSize(height, width, CamOverlaySize.CAM_OVERLAY_SIZE_1_3));
        assertEquals(new Size(100, 400), Util.calculateSize(height, width, CamOverlaySize.CAM_OVERLAY_SIZE_1_4));
        assertEquals(new Size(266, 400), Util.calculateSize(height, width, CamOverlaySize.CAM_OVERLAY_SIZE_1_2by3));
        assertEquals(new Size(300, 400), Util.calculateSize(height, width, CamOverlaySize.CAM_OVERLAY_SIZE_1_3by4));
        assertEquals(new Size(300, 400), Util.calculateSize(height, width, CamOverlaySize.CAM_OVERLAY_SIZE_h_w));
        // On an area 200 tall and 800 wide, the square is limited by height instead.
        assertEquals(new Size(200, 200), Util.calculateSize(200, 800, CamOverlaySize.CAM_OVERLAY_SIZE_1_1));
    }
}
