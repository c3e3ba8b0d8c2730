/*
 * Fragment for a three-photo collage that collects captured bitmaps and then shows them with a
 * shared corner radius and margin preset, each of which cycles on repeated calls. A caller feeds
 * photos in order with setBitmap, asking getCurrentOverLaySize before each capture for the next
 * slot's crop ratio and isFragmentFull to know when to stop. When the view is created, it puts the
 * bitmaps into img1 to img3, builds the margin table for each view, and applies one rounding step
 * and one margin step. All three bitmaps must be set before the view exists, since rounding reads
 * each bitmap's size.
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

public class CollageEight extends Fragment implements CollageInterface {
    private RelativeLayout mainLayout;
    /**
     * Source photos, filled in order by setBitmap. setRoundedCorner always reads from here, so
     * rounding never compounds.
     */
    private Bitmap[] bitmapArr = new Bitmap[3];
    private ImageView img1, img2, img3;
    private ImageView[] imgArr = new ImageView[3];

    private HashMap<ImageView, ArrayList<Margins>> marginData = new HashMap<>();

    /**
     * count counts setBitmap calls, round is the current corner radius in pixels, mIndex picks the
     * margin preset, and csIndex is the slot whose crop size is returned next.
     */
    private int count = 0, round = 0, mIndex = 0, csIndex = 0;
    /**
     * Entry i is the crop ratio for the photo that goes into slot i: the first slot is 2:1 and the
     * other two are square.
     */
    CamOverlaySize[] croppedSizes = {
            CamOverlaySize.CAM_OVERLAY_SIZE_2_1, // 1
            CamOverlaySize.CAM_OVERLAY_SIZE_1_1, // 2
            CamOverlaySize.CAM_OVERLAY_SIZE_1_1, // 3
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collage_8, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);

        img1 = (ImageView) view.findViewById(R.id.img1);
        img2 = (ImageView) view.findViewById(R.id.img2);
        img3 = (ImageView) view.findViewById(R.id.img3);

        img1.setImageBitmap(bitmapArr[0]);
        img2.setImageBitmap(bitmapArr[1]);
        img3.setImageBitmap(bitmapArr[2]);

        imgArr[0] = img1;
        imgArr[1] = img2;
        imgArr[2] = img3;

        // Must run after the image views are found, because marginData is keyed by these view
        // instances, and before setMargin looks them up.
        initMarginData();

        setRoundedCorner();
        setMargin();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        int len = bitmapArr.length;
        for (int i = 0; i < len; i++) {
            // Recycles only the source bitmaps. Every slot must hold one, as a null entry would
            // throw here.
            bitmapArr[i].recycle();
        }
    }

    @Override
    public void setBitmap(Bitmap b) {
        // Calls beyond the third drop the bitmap but still raise count, so isFragmentFull keeps
        // returning true.
        if (count < bitmapArr.length) {
            bitmapArr[count] = b;
        }
        count++;
    }

    @Override
    public boolean isFragmentFull() {
        if (count >= bitmapArr.length) {
            return true;
        }
        return false;
    }

    @Override
    public CamOverlaySize getCurrentOverLaySize() {
        CamOverlaySize size;
        // Advances one slot per call. After three calls it keeps returning the last entry,
        // CAM_OVERLAY_SIZE_1_1.
        if (csIndex < imgArr.length) {
            size = croppedSizes[csIndex];
            csIndex++;

        } else {
            size = croppedSizes[imgArr.length - 1];
        }
        return size;
    }

    @Override
    public void setRoundedCorner() {
        int arrLen = bitmapArr.length;
        // The radius cycles 100, 150, 200, 0 and back, so the first call, from onViewCreated, uses
        // 100.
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

            Bitmap imageRounded = Bitmap.createBitmap(bitmapArr[i].getWidth(), bitmapArr[i].getHeight(), bitmapArr[i].getConfig());
            Canvas canvas = new Canvas(imageRounded);
            mpaint.setShader(new BitmapShader(bitmapArr[i], Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, bitmapArr[i].getWidth(), bitmapArr[i].getHeight()), round, round, mpaint);
            imgArr[i].setImageBitmap(imageRounded);
        }
    }

    @Override
    public void setMargin() {
        // Incremented before use, so the first call applies preset 1 (img1 margins 10, 10, 10, 5).
        // Later calls go 2, 3, 0, 1.
        mIndex++;
        if (mIndex > 3) {
            mIndex = 0;
        }

        int arrLen = bitmapArr.length;
        for (int i = 0; i < arrLen; i++) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());
            Margins m = marginData.get(imgArr[i]).get(mIndex);
            lp.setMargins(m.left, m.top, m.right, m.bottom);
            imgArr[i].setLayoutParams(lp);
        }
    }

    private void initMarginData() {
        // Margins(left, top, right, bottom)
        ArrayList<Margins> list = new ArrayList<>();
        list.add(new Margins(0, 0, 0, 0));
        list.add(new Margins(10, 10, 10, 5));
        list.add(new Margins(20, 20, 20, 10));
        list.add(new Margins(30, 30, 30, 15));
        marginData.put(img1, list);

        ArrayList<Margins> list1 = new ArrayList<>();
        list1.add(new Margins(0, 0, 0, 0));
        list1.add(new Margins(10, 5, 5, 10));
        list1.add(new Margins(20, 10, 10, 20));
        list1.add(new Margins(30, 15, 15, 30));
        marginData.put(img2, list1);

        ArrayList<Margins> list2 = new ArrayList<>();
        list2.add(new Margins(0, 0, 0, 0));
        list2.add(new Margins(5, 5, 10, 10));
        list2.add(new Margins(10, 10, 20, 20));
        list2.add(new Margins(15, 15, 30, 30));
        marginData.put(img3, list2);
    }

    private class Margins {
        int top;
        int bottom;
        int left;
        int right;

        public Margins(int l, int t, int r, int b) {
            top = t;
            bottom = b;
            left = l;
            right = r;
        }

    }


}
