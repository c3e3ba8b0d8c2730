/*
 * Shows a single captured bitmap in a one-image collage with changeable corners and margins. The
 * bitmap is supplied through setBitmap, and isFragmentFull reports once it is stored;
 * getCurrentOverLaySize gives its crop shape. onViewCreated binds the ImageView, builds its margin
 * table and applies the first radius and margin step. Later setRoundedCorner and setMargin calls
 * cycle through fixed values and redraw from the stored original.
 */
package com.solribex.collage;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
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

public class CollageOne extends Fragment implements CollageInterface {

	private  ImageView img1;
	private Bitmap[] bitmapArr = new Bitmap[1];
	private ImageView[] imgArr = new ImageView[1];

	private RelativeLayout mainLayout;
	/**
	 * Holds one margin list, keyed by img1, so it can only be filled after the view is found.
	 */
	private HashMap<ImageView, ArrayList<Margins>> marginData = new HashMap<ImageView, ArrayList<Margins>>();
	/**
	 * Unlike the multi-image collages, this counter stops at the array length.
	 */
	private int count = 0;
	private int round = 0;
	private int mIndex = 0, csIndex = 0;

	/**
	 * The single capture is cropped 1_1, and any later request also returns 1_1.
	 */
	CamOverlaySize croppedSizes[] = { CamOverlaySize.CAM_OVERLAY_SIZE_1_1 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_collage_1, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
		img1 = (ImageView) view.findViewById(R.id.img1);

		// The rounded copy from setRoundedCorner replaces this right away; the bitmap must already
		// be set, since its size is read there.
		img1.setImageBitmap(bitmapArr[0]);

		imgArr[0] = img1;
		// imgArr[0] is assigned first because both styling methods read it, and the margin list is
		// built before setMargin fetches it.
		initMarginData();
		setRoundedCorner();
		setMargin();

	}

	@Override
	public void setBitmap(Bitmap b) {
		// Any bitmap after the first is ignored, and count stays at 1.
		if (count < bitmapArr.length) {
			bitmapArr[count] = b;
			count++;
		}
	}

	@Override
	public boolean isFragmentFull() {
		// Equality suffices here because count never exceeds the array length.
		return count == bitmapArr.length;
	}

	@Override
	public CamOverlaySize getCurrentOverLaySize() {
		CamOverlaySize size;
		if(csIndex < imgArr.length) {
			size = croppedSizes[csIndex];			
			csIndex ++;
			
		} else {
			size = croppedSizes[imgArr.length-1];
		}
		return size;
	}

	@Override
	public void setRoundedCorner() {

		int arrLen = bitmapArr.length;
		Bitmap imageRounded;
		// The radius is stepped before drawing: the first render uses 100, and after 200 it
		// returns to 0 for square corners.
		if (round == 0)
			round = 100;
		else if (round == 100)
			round = 150;
		else if (round == 150)
			round = 200;
		else if (round == 200)
			round = 0;

		Canvas canvas;
		Paint mpaint = new Paint();
		mpaint.setAntiAlias(true);
		for (int i = 0; i < arrLen; i++) {
			// Always redraws from the original bitmap into a same-sized, same-config copy, so the
			// corners never accumulate.
			imageRounded = Bitmap.createBitmap(bitmapArr[i].getWidth(),
					bitmapArr[i].getHeight(), bitmapArr[i].getConfig());
			canvas = new Canvas(imageRounded);
			mpaint.setShader(new android.graphics.BitmapShader(bitmapArr[i],
					android.graphics.Shader.TileMode.CLAMP,
					android.graphics.Shader.TileMode.CLAMP));
			canvas.drawRoundRect(new RectF(0, 0, bitmapArr[i].getWidth(),
					bitmapArr[i].getHeight()), round, round, mpaint);
			imgArr[i].setImageBitmap(imageRounded);
		}

	}

	/**
	 * Each call advances the margin step, 1 first, then 2, 3, 0, and reapplies it to the image.
	 */
	@Override
	public void setMargin() {

		mIndex++;
		if (mIndex > 3) {
			mIndex = 0;
		}

		int arrLen = bitmapArr.length;
		RelativeLayout.LayoutParams lp;
		Margins m;
		for (int i = 0; i < arrLen; i++) {
			// Copying the current params keeps the XML layout rules; only the margins are
			// replaced.
			lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());
			m = marginData.get(imgArr[i]).get(mIndex);
			lp.setMargins(m.left, m.top, m.right, m.bottom);
			imgArr[i].setLayoutParams(lp);
		}

	}

	private void initMarginData() {

		ArrayList<Margins> list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		// Step 1 sets a uniform 10-pixel margin on all four sides, and steps 2 and 3 use 20 and
		// 30.
		list.add(new Margins(10, 10, 10, 10));
		list.add(new Margins(20, 20, 20, 20));
		list.add(new Margins(30, 30, 30, 30));
		marginData.put(img1, list);

	}

	private class Margins {

		int top, bottom, left, right;

		public Margins(int l, int t, int r, int b) {
			top = t;
			bottom = b;
			left = l;
			right = r;
		}
	}

}
