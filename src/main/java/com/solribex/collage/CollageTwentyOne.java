/*
 * Builds a four-picture collage fragment on the fragment_collage_21 layout. Bitmaps arrive one at
 * a time through setBitmap, while getCurrentOverLaySize hands out the size for each next capture
 * slot. When the view is created, the four bitmaps are placed into the ImageViews and then given
 * rounded corners and margins. Two counters make repeated calls to setRoundedCorner and setMargin
 * cycle through four radius values and four spacing steps. The margin table is keyed by the
 * ImageView instances, so its construction must follow the view lookups.
 */
package com.solribex.collage;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solribex.camera.CamOverlaySize;
import com.solribex.starcamera.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CollageTwentyOne extends Fragment implements CollageInterface {
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    /**
     * Filled in arrival order by setBitmap. View creation and every setRoundedCorner call read all
     * four entries, so they must be set before the view is created.
     */
    private Bitmap[] bitmapArr = new Bitmap[4];
    private ImageView[] imgArr = new ImageView[4];
    private HashMap<ImageView, ArrayList<Margins>> marginData = new HashMap<ImageView, ArrayList<Margins>>();
    private RelativeLayout mainLayout;
    /**
     * Total setBitmap calls, including any past the fourth; it is only compared with the array
     * length, never used directly as an index.
     */
    private int count = 0;
    /**
     * Corner radius in bitmap pixels; the first setRoundedCorner call moves it from 0 to 100.
     */
    private int round = 0;
    /**
     * Current margin step, incremented before use, so the first applied step is 1.
     */
    private int mIndex = 0;
    private int csIndex = 0;

    /**
     * Per-slot sizes in slot order: the first and last slots share one size and the two middle
     * slots share another.
     */
    CamOverlaySize[] croppedSizes = new CamOverlaySize[]{
            CamOverlaySize.CAM_OVERLAY_SIZE_1_3by4,
            CamOverlaySize.CAM_OVERLAY_SIZE_h_w,
            CamOverlaySize.CAM_OVERLAY_SIZE_h_w,
            CamOverlaySize.CAM_OVERLAY_SIZE_1_3by4
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collage_21,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
        img1 = (ImageView) view.findViewById(R.id.img1);
        img2 = (ImageView) view.findViewById(R.id.img2);
        img3 = (ImageView) view.findViewById(R.id.img3);
        img4 = (ImageView) view.findViewById(R.id.img4);

        img1.setImageBitmap(bitmapArr[0]);
        img2.setImageBitmap(bitmapArr[1]);
        img3.setImageBitmap(bitmapArr[2]);
        img4.setImageBitmap(bitmapArr[3]);

        imgArr[0] = img1;
        imgArr[1] = img2;
        imgArr[2] = img3;
        imgArr[3] = img4;

        // Must run after the views are looked up, since the ImageView references are the map keys,
        // and before setMargin reads them.
        initMarginData();

        setRoundedCorner();
        setMargin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles every source slot on destroy, which expects all four bitmaps to have been
        // delivered.
        for (int i = 0, len = bitmapArr.length; i < len; i++) {
            bitmapArr[i].recycle();
        }
    }

    /**
     * Stores up to four bitmaps and ignores the rest, but still counts them.
     */
    public void setBitmap(Bitmap b) {
        if (count < bitmapArr.length)
            bitmapArr[count] = b;
        count++;
    }

    public boolean isFragmentFull() {
        return (count >= bitmapArr.length) ? true : false;
    }

    /**
     * Hands out croppedSizes in order and advances csIndex; once all four are given out it keeps
     * returning the last entry, which here is the same as the first.
     */
    public CamOverlaySize getCurrentOverLaySize() {

        CamOverlaySize csObj = null;

        if (csIndex < imgArr.length) {
            csObj = croppedSizes[csIndex];
            csIndex++;
        } else {
            csObj = croppedSizes[imgArr.length - 1];
        }

        return csObj;
    }

    public void setRoundedCorner() {

        int arrLen = bitmapArr.length;

        // Each call advances the radius through 100, 150, 200 and back to 0, where corners are
        // square.
        if (round == 0) {
            round = 100;
        } else if (round == 100) {
            round = 150;
        } else if (round == 150) {
            round = 200;
        } else if (round == 200) {
            round = 0;
        }

        Paint mpaint = new Paint();
        mpaint.setAntiAlias(true);

        for (int i = 0; i < arrLen; i++) {
            // Draws into a new bitmap of the source's size and config, leaving the source intact
            // for later passes with a different radius.
            Bitmap imageRounded = Bitmap
                    .createBitmap(bitmapArr[i].getWidth(), bitmapArr[i].getHeight(),
                            bitmapArr[i].getConfig());

            Canvas canvas = new Canvas(imageRounded);

            // With CLAMP tiling the shader fills the drawn shape with the source pixels; a
            // full-size rounded rectangle reproduces the image with its corners left undrawn.
            mpaint.setShader(new BitmapShader(bitmapArr[i], Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP));

            canvas.drawRoundRect(new RectF(0, 0, bitmapArr[i].getWidth(),
                    bitmapArr[i].getHeight()), round, round, mpaint);// Round Image Corner

            imgArr[i].setImageBitmap(imageRounded);
        }
    }

    public void setMargin() {
        // Wraps from 3 to 0, so calls apply steps 1, 2, 3, 0 and then repeat.
        mIndex++;
        if (mIndex > 3)
            mIndex = 0;
        int arrLen = bitmapArr.length;

        for (int i = 0; i < arrLen; i++) {
            // The copy keeps the size and rules the layout gave each view, so only the margins
            // change.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());

            // The margin values are pixels, applied as left, top, right, bottom.
            Margins m = marginData.get(imgArr[i]).get(mIndex);
            lp.setMargins(m.left, m.top, m.right, m.bottom);
            imgArr[i].setLayoutParams(lp);
        }

    }

    /**
     * Four steps per image, each scaling one base pattern by 0, 1, 2 and 3. Constructor order is
     * left, top, right, bottom, so img2 at step 1 gets left 10, top 5, right 5, bottom 10.
     */
    private void initMarginData() {

        ArrayList<Margins> list;

        list = new ArrayList<Margins>();
        list.add(new Margins(0, 0, 0, 0));
        list.add(new Margins(10, 10, 5, 5));
        list.add(new Margins(20, 20, 10, 10));
        list.add(new Margins(30, 30, 15, 15));
        marginData.put(img1, list);

        list = new ArrayList<Margins>();
        list.add(new Margins(0, 0, 0, 0));
        list.add(new Margins(10, 5, 5, 10));
        list.add(new Margins(20, 10, 10, 20));
        list.add(new Margins(30, 15, 15, 30));
        marginData.put(img2, list);

        list = new ArrayList<Margins>();
        list.add(new Margins(0, 0, 0, 0));
        list.add(new Margins(5, 10, 10, 5));
        list.add(new Margins(10, 20, 20, 10));
        list.add(new Margins(15, 30, 30, 15));
        marginData.put(img3, list);

        list = new ArrayList<Margins>();
        list.add(new Margins(0, 0, 0, 0));
        list.add(new Margins(5, 5, 10, 10));
        list.add(new Margins(10, 10, 20, 20));
        list.add(new Margins(15, 15, 30, 30));
        marginData.put(img4, list);

    }

    /**
     * Holds one margin step; the constructor order (left, top, right, bottom) is not the field
     * order, so build instances by the constructor.
     */
    private class Margins {
        int top, bottom, left, right;

        public Margins(int l, int t, int r, int b) {
            this.top = t;
            this.bottom = b;
            this.left = l;
            this.right = r;
        }

    }

}
