/*
 * Fragment that builds a camera preview overlay from five image views: a center one bordered by
 * left, right, top and bottom ones. setCenterImgSize sums the current widths of the left, center
 * and right views and the heights of the top, center and bottom ones. It then asks
 * Util.calculateSize for a size in the given ratio and applies that size on the UI thread. Both
 * sizing methods read measured view sizes, so onViewCreated must have run and a layout pass must
 * have finished; before that, getWidth and getHeight return 0.
 */
package com.solribex.camera;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solribex.starcamera.R;
import com.solribex.util.Util;

public class CamPreviewOverlay extends Fragment implements View.OnClickListener {

    private static final String TAG = "Camera2BasicFragment";

    private ImageView imgCenter, imgLeft, imgRight, imgTop, imgBottom;

    public static CamPreviewOverlay newInstance() {
        return new CamPreviewOverlay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_overlay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        imgCenter = (ImageView) view.findViewById(R.id.img_center);
        imgLeft = (ImageView) view.findViewById(R.id.img_left);
        imgRight = (ImageView) view.findViewById(R.id.img_right);
        imgTop = (ImageView) view.findViewById(R.id.img_top);
        imgBottom = (ImageView) view.findViewById(R.id.img_bottom);

        imgLeft.setOnClickListener(this);
        imgCenter.setOnClickListener(this);
        imgRight.setOnClickListener(this);
    }

    public void setOverlayImgRatio(int W, int H) {
        // These sums are the combined horizontal and vertical span of the overlay, and the center
        // is then set to cover all of it.
        int width = imgLeft.getWidth() + imgCenter.getWidth() + imgRight.getWidth();
        int height = imgTop.getHeight() + imgCenter.getHeight() + imgBottom.getHeight();

        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) imgCenter.getLayoutParams();
        parms.width = width;
        parms.height = height;
        imgCenter.setLayoutParams(parms);
    }

    public void setCenterImgSize(CamOverlaySize cs) {
        int width = imgLeft.getWidth() + imgCenter.getWidth() + imgRight.getWidth();
        int height = imgTop.getHeight() + imgCenter.getHeight() + imgBottom.getHeight();
        // Height is passed before width. The returned Size gives the center's new width and height
        // in pixels.
        Size size = Util.calculateSize(height, width, cs);
        Log.d(TAG, "Width " + size.getWidth() + " and height " + size.getHeight());
        final int w = size.getWidth();
        final int h = size.getHeight();
        // The layout change is posted to the UI thread, so the method can be called from another
        // thread; getActivity() must still return a live activity.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) imgCenter.getLayoutParams();
                parms.width = w;
                parms.height = h;
                imgCenter.setLayoutParams(parms);

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left, center and right views have this listener, and a tap just logs that
        // view's width.
        switch (v.getId()) {
            case R.id.img_center:
                Log.d(TAG, "Image Center " + imgCenter.getWidth());
                break;
            case R.id.img_left:
                Log.d(TAG, "Imge Left " + imgLeft.getWidth());
                break;
            case R.id.img_right:
                Log.d(TAG, "Image Right " + imgRight.getWidth());
                break;
        }
    }
}
