/*
 * Fragment that shows two captured photos as a collage and can restyle them. Photos arrive in
 * capture order through setBitmap. getCurrentOverLaySize gives the crop shape for each next shot,
 * and isFragmentFull reports when both slots are used. onViewCreated reads each bitmap's size, so
 * both slots must be filled first. It shows the photos, maps each view to its margin presets, then
 * applies one corner-radius step and one margin step; later calls advance those cycles again from
 * the original bitmaps.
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

public class CollageTen extends Fragment implements CollageInterface{
	private RelativeLayout mainLayout;
	private ImageView img1;
	private ImageView img2;
	/**
	 * Slot i is the i-th photo and is drawn into imgArr[i], so the two arrays must stay the same
	 * length.
	 */
	private Bitmap[] bitmapArr = new Bitmap[2];
	private ImageView[] imgArr = new ImageView[2];
	private HashMap<ImageView, ArrayList<Margins>> marginData = new HashMap<ImageView, ArrayList<Margins>>();
	/**
	 * Rises on every setBitmap call, even after both slots are taken.
	 */
	private int count = 0;
	/**
	 * Radius in pixels, stepped 0 to 100 to 150 to 200 to 0; the first setRoundedCorner call uses
	 * 100.
	 */
	private int round = 0;
	/**
	 * Stepped 1, 2, 3, 0 by setMargin, so the first applied preset is index 1.
	 */
	private int mIndex = 0;
	/**
	 * Index of the next croppedSizes entry, capped at imgArr.length.
	 */
	private int csIndex = 0;
	
	/**
	 * Handed out in capture order: the first shot gets CAM_OVERLAY_SIZE_1_4 and the second gets
	 * CAM_OVERLAY_SIZE_1_3by4.
	 */
	CamOverlaySize[] croppedSizes = {
			CamOverlaySize.CAM_OVERLAY_SIZE_1_4,
			CamOverlaySize.CAM_OVERLAY_SIZE_1_3by4
			};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_collage_10, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
		img1 = (ImageView) view.findViewById(R.id.img1);
		img2 = (ImageView) view.findViewById(R.id.img2);
		img1.setImageBitmap(bitmapArr[0]);
		img2.setImageBitmap(bitmapArr[1]);
		imgArr[0] = img1;
		imgArr[1] = img2;
		// The found views are the keys marginData needs, so this call must follow the lookups and
		// precede setMargin.
		initMarginData();
		setRoundedCorner();
		setMargin();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		int len = bitmapArr.length;		
		for (int i=0; i<len; i++) {
			// Every slot must hold a bitmap here, or the call fails on null.
			bitmapArr[i].recycle();
		}
	}	
	/**
	 * After Capturing a snap set it as bitmap in the fragment
	 */
	@Override
	public void setBitmap(Bitmap bitmap) {
		// A third photo is ignored, but count still increments.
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
		// First call returns 1_4 and moves csIndex to 1, the second returns 1_3by4 and moves it to
		// 2, and every later call returns 1_3by4 without advancing.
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
			// Draws into a new bitmap each time, leaving the source untouched for the next step.
			Bitmap imageRounded = Bitmap.createBitmap(bitmapArr[i].getWidth(), bitmapArr[i].getHeight(), bitmapArr[i].getConfig());
			Canvas canvas = new Canvas(imageRounded);
			mpaint.setShader(new BitmapShader (bitmapArr[i], Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			// Only the rounded rectangle is painted with the shader's image, and at radius 0 the
			// result is a full rectangle.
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
			// The copy keeps the existing RelativeLayout rules and changes only the margins.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());			
			// The lookup works only with the same ImageView objects that initMarginData used as
			// keys.
			Margins m = marginData.get(imgArr[i]).get(mIndex);
			lp.setMargins(m.left, m.top, m.right, m.bottom);
			imgArr[i].setLayoutParams(lp);; 
		}
	}
	/**
	 * Builds the margin presets for each ImageView
	 */
	private void initMarginData() {
		// Each list has four pixel presets to match mIndex 0 to 3. For example, at mIndex 1 img1
		// gets left 10, top 10, right 5, bottom 10, and img2 gets left 5, top 10, right 10, bottom
		// 10.
		ArrayList<Margins> list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(10, 10, 5, 10));
		list.add(new Margins(20, 20, 10, 20));
		list.add(new Margins(30, 30, 15, 30));
		marginData.put(img1, list);

		list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(5, 10, 10, 10));
		list.add(new Margins(10, 20, 20, 20));
		list.add(new Margins(15, 30, 30, 30));
		marginData.put(img2, list);
	}
	
	/**
	 * One margin preset, in left, top, right, bottom order.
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
