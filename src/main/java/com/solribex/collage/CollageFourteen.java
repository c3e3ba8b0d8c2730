/*
 * Shows three captured bitmaps as a collage and lets callers restyle it. The caller first feeds
 * bitmaps through setBitmap until isFragmentFull is true, asking getCurrentOverLaySize for the
 * crop shape of each capture. Once the view exists, onViewCreated wires the three ImageViews,
 * builds a margin table per view and applies the first corner radius and margin step. Each later
 * call to setRoundedCorner or setMargin advances its own cycle counter and re-renders all three
 * images from the untouched originals in bitmapArr.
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

public class CollageFourteen extends Fragment implements CollageInterface{

	private ImageView img1,img2,img3;
	private Bitmap[] bitmapArr = new Bitmap[3];
	private ImageView[] imgArr = new ImageView[3];

	private RelativeLayout mainLayout;
	/**
	 * Keyed by the ImageView instances, so initMarginData must run after the views are looked up.
	 */
	private HashMap<ImageView, ArrayList<Margins>> marginData = new HashMap<ImageView, ArrayList<Margins>>();
	/**
	 * Number of setBitmap calls so far; it keeps counting past the array size, so isFragmentFull
	 * stays true.
	 */
	private int count = 0;
	/**
	 * Corner radius in pixels currently applied, cycling 0, 100, 150, 200, 0 on each
	 * setRoundedCorner call.
	 */
	private int round = 0;
	/**
	 * mIndex picks the margin step (0 to 3) in every view's list; csIndex counts overlay-size
	 * requests.
	 */
	private int mIndex = 0,csIndex = 0;

	/**
	 * Crop shape per capture in order: the first two captures use 2_1 and the third uses h_w.
	 */
	CamOverlaySize croppedSizes[] = {
			CamOverlaySize.CAM_OVERLAY_SIZE_2_1,		CamOverlaySize.CAM_OVERLAY_SIZE_2_1,
			CamOverlaySize.CAM_OVERLAY_SIZE_h_w};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_collage_14, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
		img1 = (ImageView) view.findViewById(R.id.img1);
		img2 = (ImageView) view.findViewById(R.id.img2);
		img3 = (ImageView) view.findViewById(R.id.img3);

		// These originals show only briefly, because setRoundedCorner below replaces each one with
		// a rounded copy; every slot must already be filled, since that method reads each bitmap's
		// size.
		img1.setImageBitmap(bitmapArr[0]);
		img2.setImageBitmap(bitmapArr[1]);
		img3.setImageBitmap(bitmapArr[2]);

		imgArr[0] = img1;
		imgArr[1] = img2;
		imgArr[2] = img3;

		// imgArr must be filled before these calls, because setRoundedCorner and setMargin index
		// it, and initMarginData must run before setMargin looks up the lists.
		initMarginData();
		setRoundedCorner();
		setMargin();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the captured source bitmaps, so setRoundedCorner cannot redraw from them
		// afterwards.
		int len = bitmapArr.length;
		for (int i = 0; i < len; i++) {
			bitmapArr[i].recycle();
		}
	}

	@Override
	public void setBitmap(Bitmap b) {
		// A bitmap is stored only while a slot is free; for example, a fourth call stores nothing
		// but still raises count to 4.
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
		// Successive calls return 2_1, 2_1 and h_w, and then h_w for every later call.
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
		// Advances the radius before drawing, so the first call from onViewCreated draws with 100,
		// and the fourth call draws with 0 for square corners.
		if(round == 0)
			round = 100;
		else if(round == 100)
			round = 150;
		else if(round == 150)
			round = 200;
		else if(round == 200)
			round = 0;

		Canvas canvas;
		Paint mpaint = new Paint();
		mpaint.setAntiAlias(true);
		for(int i=0;i<arrLen;i++) {
			// Each pass draws from the original in bitmapArr into a fresh bitmap of the same size
			// and config, so radii never compound across calls.
			imageRounded = Bitmap.createBitmap(bitmapArr[i].getWidth(), bitmapArr[i].getHeight(), bitmapArr[i].getConfig());
			canvas = new Canvas(imageRounded);
			mpaint.setShader(new android.graphics.BitmapShader(bitmapArr[i], android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP));
			// The clamped shader paints source pixels only inside the rounded rectangle; the
			// cut-off corners keep the fresh bitmap's initial pixels.
			canvas.drawRoundRect(new RectF(0,0, bitmapArr[i].getWidth(), bitmapArr[i].getHeight()), round, round, mpaint);
			imgArr[i].setImageBitmap(imageRounded);
		}	
	}
	@Override
	public void setMargin() {
		// Increments before use, so the first call uses step 1, and later calls use 2, 3, 0, 1 and
		// so on.
		mIndex ++;
		if(mIndex > 3) {
			mIndex = 0;
		}

		int arrLen = bitmapArr.length;		
		RelativeLayout.LayoutParams lp;
		Margins m;
		for(int i=0;i<arrLen;i++) {
			// Copying the current params keeps the layout rules from the inflated XML; only the
			// margins change.
			lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());
			// Example: img1 at step 1 gets Margins(10, 10, 5, 5), meaning left 10, top 10, right 5
			// and bottom 5 pixels.
			m = marginData.get(imgArr[i]).get(mIndex);
			lp.setMargins(m.left, m.top, m.right, m.bottom);
			imgArr[i].setLayoutParams(lp);
		}
	}

	private void initMarginData() {

		ArrayList<Margins> list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(10, 10, 5, 5));
		list.add(new Margins(20, 20, 10, 10));
		list.add(new Margins(30, 30, 15, 15));		
		marginData.put(img1, list);

		ArrayList<Margins> list1 = new ArrayList<Margins>();
		list1.add(new Margins(0, 0, 0, 0));
		list1.add(new Margins(5, 10, 10, 5));
		list1.add(new Margins(10, 20, 20, 10));
		list1.add(new Margins(15, 30, 30, 15));	
		marginData.put(img2, list1);

		ArrayList<Margins> list2 = new ArrayList<Margins>();
		list2.add(new Margins(0, 0, 0, 0));
		list2.add(new Margins(10, 5, 10, 10));
		list2.add(new Margins(20, 10, 20, 20));
		list2.add(new Margins(30, 15, 30, 30));	
		marginData.put(img3, list2);

	}


	private class Margins {

		int top,bottom,left,right;
		/**
		 * The arguments come in left, top, right, bottom order, not in the order the fields are
		 * declared.
		 */
		public Margins(int l,int t , int r ,int b) {
			top = t;
			bottom = b;
			left = l;
			right = r;
		}
	}



}
