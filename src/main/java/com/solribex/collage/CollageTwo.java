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

public class CollageTwo extends Fragment implements CollageInterface{
	
	private RelativeLayout mainLayout;
	/**
	 * Holds the original pictures, which are never replaced, so every rounding pass starts from
	 * the unrounded image; onDestroy recycles only these.
	 */
	private Bitmap bitmapArr[] = new Bitmap[2];
	private ImageView imgArr[] = new ImageView[2];
	private ImageView img1,img2;
	private HashMap<ImageView,ArrayList<Margins>> marginData = new HashMap<ImageView, ArrayList<Margins>>();
	/**
	 * Counts every call, including ones past two whose bitmaps are dropped, so isFragmentFull
	 * stays true once reached.
	 */
	private int count = 0;
	private int round = 0;
	/**
	 * Incremented before use, so the first setMargin from onViewCreated applies step 1, not step
	 * 0.
	 */
	private int mIndex = 0;
	private int csIndex = 0;
	CamOverlaySize croppedSizes[] = { CamOverlaySize.CAM_OVERLAY_SIZE_2_1,CamOverlaySize.CAM_OVERLAY_SIZE_2_1 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_collage_2, container,false);
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
		img1 = (ImageView)view.findViewById(R.id.img1);
		img2 = (ImageView)view.findViewById(R.id.img2);
		
		img1.setImageBitmap(bitmapArr[0]);
		img2.setImageBitmap(bitmapArr[1]);
		
		imgArr[0] = img1;
		imgArr[1] = img2;
		
		// The margin lists are keyed by the ImageView instances found above, so the table must be
		// built after the lookups and before setMargin.
		initMarginData();
		setRoundedCorner();
		setMargin();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		int len = bitmapArr.length;
		for(int i=0;i<len;i++){
			bitmapArr[i].recycle();
		}
	}

	@Override
	public void setBitmap(Bitmap b) {
		if(count<bitmapArr.length){
			bitmapArr[count] = b;
		}
		count++;
	}
	
	@Override
	public boolean isFragmentFull() {
		if(count>=bitmapArr.length){
			return true;
		}
		return false;
	}

	@Override
	public CamOverlaySize getCurrentOverLaySize() {
		CamOverlaySize cs = null;
		// With two slots, the first two calls return 2_1 and advance csIndex; later calls return
		// the last entry and leave csIndex unchanged.
		if(csIndex<imgArr.length){
			cs = croppedSizes[csIndex]; 
			csIndex++;
		}else{
			cs = croppedSizes[imgArr.length-1];
		}
		return cs;
	}

	@Override
	public void setRoundedCorner() {
		int arrLen = bitmapArr.length;
		
		// The radius cycles 0, 100, 150, 200, so the first call from onViewCreated draws with
		// radius 100 and the fourth later call returns to square corners.
		if (round == 0){
			round=100;
        }else if (round == 100){
        	round=150;
        }else if(round == 150){
        	round=200;
        }else if(round == 200){
        	round=0;
        }
      
        Paint mpaint = new Paint();
        mpaint.setAntiAlias(true);
     
		for(int i=0;i<arrLen;i++){
			// Drawing into a fresh bitmap of the same size and config leaves the source intact and
			// keeps the radius in source pixels.
			Bitmap imageRounded = Bitmap.createBitmap(bitmapArr[i].getWidth(), bitmapArr[i].getHeight(), bitmapArr[i].getConfig());
			Canvas canvas = new Canvas(imageRounded);
			mpaint.setShader(new BitmapShader(bitmapArr[i], Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			canvas.drawRoundRect((new RectF(0, 0, bitmapArr[i].getWidth(), bitmapArr[i].getHeight())), round, round, mpaint);
			imgArr[i].setImageBitmap(imageRounded);
		}
	}

	
	@Override
	public void setMargin() {
		mIndex++;
		if(mIndex>3){
			mIndex = 0;
		}
		int arrLen = bitmapArr.length;
		for(int i=0;i<arrLen;i++){
			// Copying the current params keeps the layout rules while only the margins change; the
			// cast expects a RelativeLayout parent.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());
			Margins m = marginData.get(imgArr[i]).get(mIndex);
			lp.setMargins(m.left, m.top, m.right, m.bottom);
			imgArr[i].setLayoutParams(lp);
		}
	}
	
	private void initMarginData() {
		ArrayList<Margins> list = new ArrayList<CollageTwo.Margins>();
		list.add(new Margins(0, 0, 0, 0));
		// Arguments are left, top, right, bottom, so img1 at step 1 gets 10 on left, top and right
		// and 5 on bottom; each step scales these by 1, 2 and 3.
		list.add(new Margins(10,10,10,5));
		list.add(new Margins(20,20,20,10));
		list.add(new Margins(30,30,30,15));
		marginData.put(img1, list);
		
		ArrayList<Margins> list1 = new ArrayList<CollageTwo.Margins>();
		list1.add(new Margins(0, 0, 0, 0));
		list1.add(new Margins(10,5,10,10));
		list1.add(new Margins(20,10,20,20));
		list1.add(new Margins(30,15,30,30));
		marginData.put(img2, list1);
		
	}
	
	private class Margins{
		
		int top,bottom,right,left;
		
		public Margins(int l,int t,int r,int b) {
			top = t;
			bottom = b;
			left = l;
			right = r;
		}
	}
}
