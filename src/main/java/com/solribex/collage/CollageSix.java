/*
 * Lays out three photos as a collage fragment. Bitmaps arrive one at a time through setBitmap;
 * isFragmentFull reports when all three slots are taken, and getCurrentOverLaySize gives the crop
 * shape for each next shot. After inflation, onViewCreated binds the image views, builds the
 * per-view margin table, then applies rounded corners and margins. Repeated calls to
 * setRoundedCorner and setMargin each step their own counter, cycling through radii and margin
 * sets. onDestroy recycles the source bitmaps.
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

public class CollageSix extends Fragment implements CollageInterface{

	/**
	 * Source photos in arrival order; slot i is shown in imgArr[i] and stays unmodified, because
	 * rounding draws into new bitmaps.
	 */
	private Bitmap[] bitmapArr = new Bitmap[3];
	private ImageView[] imgArr = new ImageView[3];
	/**
	 * For each image view, four margin sets chosen by mIndex; set 0 is all zeros.
	 */
	private HashMap<ImageView, ArrayList<CollageSix.Margins>> marginData = new HashMap<ImageView, ArrayList<Margins>>();
	private ImageView img1, img2, img3;
	private RelativeLayout mainLayout;
	/**
	 * Keeps increasing past three, so isFragmentFull stays true once full.
	 */
	private int count = 0;
	private int round =0;
	private int mIndex = 0;
	private int csIndex = 0;//croppedSizes's index
	
	/**
	 * The first photo uses the 1_2 crop shape and the next two use 1_1; the length matches imgArr.
	 */
	CamOverlaySize croppedSizes[] = {CamOverlaySize.CAM_OVERLAY_SIZE_1_2, CamOverlaySize.CAM_OVERLAY_SIZE_1_1,
			CamOverlaySize.CAM_OVERLAY_SIZE_1_1};
	public CollageSix(){
		
	}
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_collage_6, container, false);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		mainLayout = (RelativeLayout)v.findViewById(R.id.layout_main);
		img1 = (ImageView) v.findViewById(R.id.img1);
		img2 = (ImageView) v.findViewById(R.id.img2);
		img3 = (ImageView) v.findViewById(R.id.img3);

		// All three bitmaps must have been set before this view is created, since they are shown
		// here and rounded below.
		img1.setImageBitmap(bitmapArr[0]);
		img2.setImageBitmap(bitmapArr[1]);
		img3.setImageBitmap(bitmapArr[2]);
			
		imgArr[0] = img1;
		imgArr[1] = img2;
		imgArr[2] = img3;
		
		
		// Built only after the views are found, since they are the map keys, and before setMargin
		// reads the table.
		initMarginData();
		
		setRoundedCorner();
		setMargin();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		int len = bitmapArr.length;
		for(int i=0; i<len; i++){
			// Only the sources are recycled; the rounded copies on the views are separate bitmaps.
			bitmapArr[i].recycle();
		}
	}
	
	private class Margins{
		public Margins(int l , int t , int r ,int b ){
			
			top = t;
			bottom = b;
			left = l;
			right = r;
		}
		
		int top;
		int bottom;
		int left;
		int right;
	}

	@Override
	public void setBitmap(Bitmap b) {
		// A fourth or later bitmap is dropped but still counted.
		if(count < bitmapArr.length)
			bitmapArr[count] = b;
		count++;
	}

	@Override
	public boolean isFragmentFull() {
		if(count >= bitmapArr.length) return true;
		else return false;
	}

	
	@Override
	public CamOverlaySize getCurrentOverLaySize() {
		CamOverlaySize size;
		// Returns the sizes in order, one per call; the fourth and later calls all get
		// croppedSizes[2], which is 1_1.
		if(csIndex < imgArr.length){
			size = croppedSizes[csIndex] ;
			csIndex++;
		}
		else{
			size =croppedSizes[imgArr.length -1 ];
		}
		return size;
	}
	@Override
	public void setRoundedCorner() {
		
		int arrLen = bitmapArr.length;
		// The radius goes 100, 150, 200, 0 on successive calls; onViewCreated's call uses 100, and
		// 0 draws square corners.
		if(round == 0) round = 100;
		else if(round == 100) round = 150;
		else if(round == 150) round = 200;
		else if(round == 200) round = 0;
		
		Paint mpaint = new Paint();
		mpaint.setAntiAlias(true);
		
		for (int i = 0; i < arrLen; i++) {
			
			// Paints the source into a blank same-size bitmap through a clamped shader, only
			// inside the rounded rectangle, so the corners keep the blank bitmap's initial pixels.
			Bitmap imageRounded = Bitmap.createBitmap(bitmapArr[i].getWidth(), bitmapArr[i].getHeight(), bitmapArr[i].getConfig());      
		    Canvas canvas = new Canvas(imageRounded);                   
		    mpaint.setShader(new BitmapShader(bitmapArr[i], Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)); 
		    canvas.drawRoundRect((new RectF(0, 0, bitmapArr[i].getWidth(), bitmapArr[i].getHeight())), round,round, mpaint);
		    			  
			imgArr[i].setImageBitmap(imageRounded);
		}
	}


	@Override
	public void setMargin() {

		// Incremented before use and wrapped after 3, so the first call applies set 1, then 2, 3,
		// 0, 1.
		mIndex++;
		if(mIndex > 3) mIndex = 0;
		
		int arrLen = bitmapArr.length;
		for (int i = 0; i < arrLen; i++) {
		
			// The copy keeps the XML positioning rules and changes only the margins.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());		
			// Example: at index 1, img2 gets left 5, top 10, right 10, bottom 5 pixels.
			Margins m = marginData.get(imgArr[i]).get(mIndex);					
			lp.setMargins(m.left, m.top, m.right, m.bottom);               
            
			imgArr[i].setLayoutParams(lp);
		}
	}
	
	/**
	 * Each list must contain four entries to match the 0 to 3 range of mIndex.
	 */
	private void initMarginData(){
		
		ArrayList<Margins> tempList = new ArrayList<Margins>();
		//left,top,right,buttom
		tempList.add(new Margins(0,0,0,0));
		tempList.add(new Margins(10,10,5,10));
		tempList.add(new Margins(20,20,10,20));
		tempList.add(new Margins(30,30,15,30));
		
		marginData.put(img1, tempList);
		
		tempList = new ArrayList<Margins>();
		//left,top,right,buttom
		tempList.add(new Margins(0,0,0,0));
		tempList.add(new Margins(5,10,10,5));
		tempList.add(new Margins(10,20,20,10));
		tempList.add(new Margins(15,30,30,15));
		
		marginData.put(img2, tempList);
			
		tempList = new ArrayList<Margins>();
		//left,top,right,buttom
		tempList.add(new Margins(0,0,0,0));
		tempList.add(new Margins(5,5,10,10));
		tempList.add(new Margins(10,10,20,20));
		tempList.add(new Margins(15,15,30,30));
		
		marginData.put(img3, tempList);
		
	}
}
