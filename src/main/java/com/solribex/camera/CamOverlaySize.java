package com.solribex.camera;

/**
 * Aspect-ratio choices that Util.calculateSize turns into overlay dimensions; the collage
 * fragments list one for each photo slot.
 */
public enum CamOverlaySize {
    CAM_OVERLAY_SIZE_1_1, //1:1
    CAM_OVERLAY_SIZE_1_2,//1:2
    CAM_OVERLAY_SIZE_2_1,//2:1
    CAM_OVERLAY_SIZE_4_1,//4:1
    CAM_OVERLAY_SIZE_h_w,// h(height of preview): w(width of preview)
    CAM_OVERLAY_SIZE_1_3, //1:3
    CAM_OVERLAY_SIZE_3_1,//3:1
    CAM_OVERLAY_SIZE_1_2by3,
    CAM_OVERLAY_SIZE_1_3by4,
    CAM_OVERLAY_SIZE_1_4
}
