package com.solribex.util;

import android.util.Size;

import com.solribex.camera.CamOverlaySize;

public class Util {

    /**
     * Gives the largest rectangle of the shape cs (width:height) that fits in width x height.
     * Height comes first, as CamPreviewOverlay passes it.
     */
    public static Size calculateSize(int height, int width, CamOverlaySize cs) {
        int ratioW, ratioH;
        switch (cs) {
            case CAM_OVERLAY_SIZE_2_1:
                ratioW = 2; ratioH = 1;
                break;
            case CAM_OVERLAY_SIZE_3_1:
                ratioW = 3; ratioH = 1;
                break;
            case CAM_OVERLAY_SIZE_4_1:
                ratioW = 4; ratioH = 1;
                break;
            case CAM_OVERLAY_SIZE_1_2:
                ratioW = 1; ratioH = 2;
                break;
            case CAM_OVERLAY_SIZE_1_3:
                ratioW = 1; ratioH = 3;
                break;
            case CAM_OVERLAY_SIZE_1_4:
                ratioW = 1; ratioH = 4;
                break;
            case CAM_OVERLAY_SIZE_1_2by3:
                ratioW = 2; ratioH = 3;
                break;
            case CAM_OVERLAY_SIZE_1_3by4:
                ratioW = 3; ratioH = 4;
                break;
            // Keeps the whole space, width and height unchanged.
            case CAM_OVERLAY_SIZE_h_w:
                return new Size(width, height);
            // Any shape not listed, 1:1 among them, gives a square.
            default:
                ratioW = 1; ratioH = 1;
        }
        // Width-bound when the space is relatively taller than the shape, else height-bound.
        if ((long) width * ratioH <= (long) height * ratioW) {
            // For 300 x 400 at 2:1, 300 * 1 <= 400 * 2, so 300 x 150. Division rounds down, so the
            // result never exceeds the space.
            return new Size(width, width * ratioH / ratioW);
        }
        // For 400 x 300 at 1:1, 400 > 300, so 300 x 300.
        return new Size(height * ratioW / ratioH, height);
    }
}
