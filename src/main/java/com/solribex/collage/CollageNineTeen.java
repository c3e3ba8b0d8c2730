/*
 * Shows four captured bitmaps as a collage. Captures arrive through setBitmap until isFragmentFull
 * is true, and getCurrentOverLaySize supplies each capture's crop shape. When the view is created,
 * onViewCreated binds four ImageViews, builds a margin table per view and applies the first radius
 * and margin step. setRoundedCorner and setMargin each advance a cyclic counter and restyle all
 * four images, always redrawing from the originals in bitmapArr rather than from the previous
 * result.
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

public class CollageNineTeen extends Fragment implements CollageInterface {

	private ImageView img1, img2, img3, img4;
	private Bitmap[] bitmapArr = new Bitmap[4];
	private ImageView[] imgArr = new ImageView[4];

	private RelativeLayout mainLayout;
	/**
	 * Lists are looked up by the ImageView objects themselves, so the views must be found before
	 * initMarginData fills the map.
	 */
	private HashMap<ImageView, ArrayList<Margins>> marginData = new HashMap<ImageView, ArrayList<Margins>>();
	/**
	 * Counts every setBitmap call, including ones made after the four slots are full.
	 */
	private int count = 0;
	/**
	 * Current corner radius; it goes 0, 100, 150, 200 and back to 0.
	 */
	private int round = 0;
	private int mIndex = 0,csIndex = 0;

	/**
	 * Every capture uses the same 4_1 crop, so getCurrentOverLaySize returns 4_1 on every call.
	 */
	CamOverlaySize croppedSizes[] = { CamOverlaySize.CAM_OVERLAY_SIZE_4_1,
			CamOverlaySize.CAM_OVERLAY_SIZE_4_1,
			CamOverlaySize.CAM_OVERLAY_SIZE_4_1,
			CamOverlaySize.CAM_OVERLAY_SIZE_4_1 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_collage_19, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
		img1 = (ImageView) view.findViewById(R.id.img1);
		img2 = (ImageView) view.findViewById(R.id.img2);
		img3 = (ImageView) view.findViewById(R.id.img3);
		img4 = (ImageView) view.findViewById(R.id.img4);

		// setRoundedCorner soon swaps these for rounded copies, and it needs all four bitmaps
		// present to read their sizes.
		img1.setImageBitmap(bitmapArr[0]);
		img2.setImageBitmap(bitmapArr[1]);
		img3.setImageBitmap(bitmapArr[2]);
		img4.setImageBitmap(bitmapArr[3]);

		imgArr[0] = img1;
		imgArr[1] = img2;
		imgArr[2] = img3;
		imgArr[3] = img4;

		// imgArr is populated before styling because both methods iterate it, and the margin map
		// must exist before setMargin queries it.
		initMarginData();
		setRoundedCorner();
		setMargin();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the four source bitmaps; redrawing from them is not possible after this.
		int len = bitmapArr.length;
		for (int i = 0; i < len; i++) {
			bitmapArr[i].recycle();
		}
	}

	@Override
	public void setBitmap(Bitmap b) {
		// Stores into the next slot while one is free; a fifth call stores nothing but makes count
		// 5.
		if (count < bitmapArr.length) {
			bitmapArr[count] = b;
		}
		count++;
	}

	@Override
	public boolean isFragmentFull() {
		return count >= bitmapArr.length;
	}
	
	@Override
	public CamOverlaySize getCurrentOverLaySize() {
		CamOverlaySize size;
		// Counts four requests, then keeps returning the last entry.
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
		// Stepping happens before drawing, so the first render uses a radius of 100, and the cycle
		// reaches 0, meaning square corners, on the fourth call.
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
			// Draws into a new bitmap matching the source's size and config, keeping bitmapArr
			// intact for the next call.
			imageRounded = Bitmap.createBitmap(bitmapArr[i].getWidth(),
					bitmapArr[i].getHeight(), bitmapArr[i].getConfig());
			canvas = new Canvas(imageRounded);
			mpaint.setShader(new android.graphics.BitmapShader(bitmapArr[i],
					android.graphics.Shader.TileMode.CLAMP,
					android.graphics.Shader.TileMode.CLAMP));
			// The shader maps the source image into the rounded shape; pixels outside the corner
			// arcs are never painted.
			canvas.drawRoundRect(new RectF(0, 0, bitmapArr[i].getWidth(),
					bitmapArr[i].getHeight()), round, round, mpaint);
			imgArr[i].setImageBitmap(imageRounded);
		}
	}

	@Override
	public void setMargin() {

		// Because the increment comes first, setMargin applies step 1, 2, 3, 0 in turn.
		mIndex++;
		if (mIndex > 3) {
			mIndex = 0;
		}

		int arrLen = bitmapArr.length;
		RelativeLayout.LayoutParams lp;
		Margins m;
		for (int i = 0; i < arrLen; i++) {
			// Copies the inflated params so only the margins differ from the XML layout.
			lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());
			// Example: img4 at step 3 has Margins(30, 15, 30, 30), giving left 30, top 15, right
			// 30 and bottom 30 pixels.
			m = marginData.get(imgArr[i]).get(mIndex);
			lp.setMargins(m.left, m.top, m.right, m.bottom);
			imgArr[i].setLayoutParams(lp);
		}

	}

	private void initMarginData() {

		ArrayList<Margins> list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(10, 10, 10, 5));
		list.add(new Margins(20, 20, 20, 10));
		list.add(new Margins(30, 30, 30, 15));
		marginData.put(img1, list);

		// img2 and img3 share identical margin values at every step.
		ArrayList<Margins> list1 = new ArrayList<Margins>();
		list1.add(new Margins(0, 0, 0, 0));
		list1.add(new Margins(10, 5, 10, 5));
		list1.add(new Margins(20, 10, 20, 10));
		list1.add(new Margins(30, 15, 30, 15));
		marginData.put(img2, list1);

		ArrayList<Margins> list2 = new ArrayList<Margins>();
		list2.add(new Margins(0, 0, 0, 0));
		list2.add(new Margins(10, 5, 10, 5));
		list2.add(new Margins(20, 10, 20, 10));
		list2.add(new Margins(30, 15, 30, 15));
		marginData.put(img3, list2);

		ArrayList<Margins> list3 = new ArrayList<Margins>();
		list3.add(new Margins(0, 0, 0, 0));
		list3.add(new Margins(10, 5, 10, 10));
		list3.add(new Margins(20, 10, 20, 20));
		list3.add(new Margins(30, 15, 30, 30));
		marginData.put(img4, list3);

	}

	private class Margins {

		int top, bottom, left, right;

		/**
		 * Takes left, top, right, bottom, in that argument order.
		 */
		public Margins(int l, int t, int r, int b) {
			top = t;
			bottom = b;
			left = l;
			right = r;
		}
	}
}
