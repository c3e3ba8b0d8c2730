/*
 * Fragment that shows four captured photos as a collage and restyles them on request. A caller
 * passes photos in capture order through setBitmap, asks getCurrentOverLaySize for the crop shape
 * of each next shot, and checks isFragmentFull to learn when all four are in. onViewCreated needs
 * every slot already filled, because it reads each bitmap's size. It shows the photos, builds
 * per-view margin presets, then applies one corner-radius step and one margin step. Each later
 * call to setRoundedCorner or setMargin advances its own cycle and redraws from the unrounded
 * originals, which stay in bitmapArr until onDestroy recycles them.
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

public class CollageSixteen extends Fragment implements CollageInterface{
	private RelativeLayout mainLayout;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	/**
	 * Slot i holds the i-th captured photo and is drawn into imgArr[i]; both arrays are indexed
	 * together, so they must keep the same length.
	 */
	private Bitmap[] bitmapArr = new Bitmap[4];
	private ImageView[] imgArr = new ImageView[4];
	/**
	 * Each view maps to a list of four Margins, indexed by mIndex.
	 */
	private HashMap<ImageView, ArrayList<Margins>> marginData = new HashMap<ImageView, ArrayList<Margins>>();
	/**
	 * Counts every setBitmap call, including calls past the array length, so it can exceed 4.
	 */
	private int count = 0;
	/**
	 * Corner radius in pixels, stepped 0, 100, 150, 200 and back to 0 by setRoundedCorner; it
	 * starts at 0, so the first call draws with 100.
	 */
	private int round = 0;
	/**
	 * Preset index stepped 1, 2, 3, 0 by setMargin; starting at 0 means the first call uses preset
	 * 1, not preset 0.
	 */
	private int mIndex = 0;
	/**
	 * Next croppedSizes entry to hand out; it stops advancing once it reaches imgArr.length.
	 */
	private int csIndex = 0;
	
	CamOverlaySize[] croppedSizes = {
			CamOverlaySize.CAM_OVERLAY_SIZE_1_1,
			CamOverlaySize.CAM_OVERLAY_SIZE_1_1,
			CamOverlaySize.CAM_OVERLAY_SIZE_1_1,
			CamOverlaySize.CAM_OVERLAY_SIZE_1_1
			};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_collage_16, container, false);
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
		// The views must already be found because they are the map keys, and marginData must be
		// built before setMargin reads it.
		initMarginData();
		setRoundedCorner();
		setMargin();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		int len = bitmapArr.length;		
		for (int i=0; i<len; i++) {
			// Every slot must be non-null here; only the source bitmaps are recycled.
			bitmapArr[i].recycle();
		}
	}	
	/**
	 * After Capturing a snap set it as bitmap in the fragment
	 */
	@Override
	public void setBitmap(Bitmap bitmap) {
		// A fifth or later photo is dropped, but count still grows, so isFragmentFull keeps
		// returning true.
		if (count < bitmapArr.length) {
			bitmapArr[count] = bitmap;
		}
		count ++;
	}	
	/**
	 * If the counter increased through out the number of imageview, then it will inform the collage activity that current fragment is full.
	 */
	@Override
	public boolean isFragmentFull() {
		if (count >= bitmapArr.length) {
			return true;
		}
		return false;
	}
	/**
	 * As fragments knows which point the user is in, it also knows the OverLaySize,
	 * It will send the overlaysize acorrding to the counter
	 */
	@Override
	public CamOverlaySize getCurrentOverLaySize() {
		CamOverlaySize cOverLaySize;
		// Calls one to four return entries 0 to 3 (all CAM_OVERLAY_SIZE_1_1) and leave csIndex at
		// 4; later calls take the else branch and repeat the last entry.
		if (csIndex < imgArr.length) {
			cOverLaySize = croppedSizes[csIndex];
			csIndex ++;
		} else {
			cOverLaySize = croppedSizes[imgArr.length - 1];
		}
		return cOverLaySize;
	}
	/**
	 * This is to set round corners in the ImageView
	 */
	@Override
	public void setRoundedCorner() {
		int arrLen = bitmapArr.length;
		if (round == 0) {
			round = 100;
		} else if (round == 100) {
			round = 150;
		} else if (round == 150) {
			round = 200;
		}  else if (round == 200) {
			round = 0;
		}
		
		Paint mpaint = new Paint();
		mpaint.setAntiAlias(true);
		for (int i=0; i<arrLen; i++) {
			// Each step draws onto a fresh bitmap of the same size and config, so bitmapArr keeps
			// the unrounded source for the next radius step.
			Bitmap imageRounded = Bitmap.createBitmap(bitmapArr[i].getWidth(), bitmapArr[i].getHeight(), bitmapArr[i].getConfig());
			Canvas canvas = new Canvas(imageRounded);
			mpaint.setShader(new BitmapShader (bitmapArr[i], Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			// The shader fills the rounded rectangle with the source image, and the new bitmap's
			// corners outside it stay unpainted; with radius 0 the corners are square. Example: a
			// second call uses radius 150 on every photo.
			canvas.drawRoundRect((new RectF(0, 0, bitmapArr[i].getWidth(), bitmapArr[i].getHeight())), round, round, mpaint);
			imgArr[i].setImageBitmap(imageRounded);
		}
	}
	/**
	 * This is to set Margin in the ImageView
	 */
	@Override
	public void setMargin() {
		mIndex ++;
		if (mIndex > 3) {
			mIndex = 0;
		}
		
		int arrLen = bitmapArr.length;
		
		for (int i=0; i<arrLen; i++) {
			// Copying the current RelativeLayout params keeps the layout's positioning rules and
			// changes only the margins.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());
			// This lookup needs initMarginData to have run with the same view objects that are in
			// imgArr.
			Margins m = marginData.get(imgArr[i]).get(mIndex);
			lp.setMargins(m.left, m.top, m.right, m.bottom);
			imgArr[i].setLayoutParams(lp);; 
		}
	}
	/**
	 * Builds the margin presets for each ImageView
	 */
	private void initMarginData() {
		// Values are in pixels, as setMargins takes them. For example, at mIndex 2 img1 gets left
		// 20, top 20, right 10, bottom 10, while img4 gets left 10, top 10, right 20, bottom 20.
		ArrayList<Margins> list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(10, 10, 5, 5));
		list.add(new Margins(20, 20, 10, 10));
		list.add(new Margins(30, 30, 15, 15));
		marginData.put(img1, list);

		list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(5, 10, 10, 5));
		list.add(new Margins(10, 20, 20, 10));
		list.add(new Margins(15, 30, 30, 15));
		marginData.put(img2, list);
		
		list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(10, 5, 5, 10));
		list.add(new Margins(20, 10, 10, 20));
		list.add(new Margins(30, 15, 15, 30));
		marginData.put(img3, list);
		
		list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(5, 5, 10, 10));
		list.add(new Margins(10, 10, 20, 20));
		list.add(new Margins(15, 15, 30, 30));
		marginData.put(img4, list);
	}
	
	/**
	 * Holds one margin preset, stored in left, top, right, bottom order.
	 */
	private class Margins {
		int left;
		int top;
		int right;
		int bottom;
		
		public Margins(int l, int t, int r, int b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}
	}
	
}
