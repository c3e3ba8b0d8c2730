/*
 * Three-picture collage fragment in which every slot is cropped to the same shape. setBitmap
 * collects the captures into bitmapArr, and onViewCreated puts them into img1 to img3, then
 * immediately replaces them with rounded copies and applies a margin set. The copies are always
 * drawn from the unchanged sources, so successive radius changes do not stack. Corner radius and
 * margin index live in fields and advance on each call to setRoundedCorner and setMargin, starting
 * at radius 100 and set 1 for a new view. The drawing reads each source's width and height, so all
 * three slots are expected to be filled first.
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

public class CollageFive extends Fragment implements CollageInterface{
	
	//main layout
	private RelativeLayout mainLayout;
	
	//bitmap & imageview arrays
	private Bitmap[] bitmapArr = new Bitmap[3];
	private ImageView[] imgArr = new ImageView[3];
	/**
	 * Holds four margin sets per ImageView, keyed by the view objects found in onViewCreated.
	 */
	private HashMap<ImageView, ArrayList<Margins>> marginData = new HashMap<ImageView, ArrayList<Margins>>();
	
	//imageviews
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	
	//bitmap count, corner radius and index state
	private int count = 0;
	private int round = 0;
	private int mIndex = 0; //margin index
	private int csIndex = 0; //clicked size index
	
	/**
	 * All three entries are 1_3, so every capture gets the same crop.
	 */
	CamOverlaySize [] croppedSizes = {CamOverlaySize.CAM_OVERLAY_SIZE_1_3,CamOverlaySize.CAM_OVERLAY_SIZE_1_3,CamOverlaySize.CAM_OVERLAY_SIZE_1_3};
	
	public CollageFive(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    return inflater.inflate(
	            R.layout.fragment_collage_5, container, false);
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
		
		imgArr[0]=img1;
		imgArr[1]=img2;
		imgArr[2]=img3;
		
		// Must follow the findViewById calls, since the views are the map keys, and precede
		// setMargin.
		initMarginData();
		
		setRoundedCorner();
		setMargin();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		final int len=bitmapArr.length;
		for (int i = 0; i<len; i++) {
			// Releases the source pixels; these bitmaps cannot be drawn afterwards.
			bitmapArr[i].recycle();
		}
	}

	@Override
	public void setBitmap(Bitmap b) {
	    // Past three calls nothing is stored, but count keeps rising and isFragmentFull stays
	    // true.
	    if (count<bitmapArr.length){    	
             bitmapArr[count]=b;
	    }
	    
	    count++;
	}
	
	@Override
	public boolean isFragmentFull(){
		return count>=bitmapArr.length;
	}
	
	//returns the cropped rect size for the next image
	@Override
	public CamOverlaySize getCurrentOverLaySize(){
		
		CamOverlaySize size;
	    // csIndex stops advancing at 3; here every call returns 1_3 whichever branch runs, since
	    // all entries match.
	    if(csIndex < imgArr.length)
	    {
		    size = croppedSizes[csIndex];
		    csIndex++;
	    }
	    else
	    	size = croppedSizes[imgArr.length-1];   
	  
	    return size;
	}
	
	@Override
	public void setRoundedCorner(){		
		
		// The radius step below runs before drawing: 0 becomes 100, 100 becomes 150, 150 becomes
		// 200 and 200 wraps to 0.
		final int arrLen=bitmapArr.length; 
		
		//cycle to the next corner radius
		if(round==0)
			round = 100;
		else if(round==100)
			round = 150;
		else if(round==150)
			round = 200;
		else if(round==200)
			round = 0;
		
	    Paint mpaint=new Paint();
	    mpaint.setAntiAlias(true);

	    for (int i = 0;i<arrLen;i++) {
            // Blank bitmap of the source's size and config; the clamped shader fills only the
            // rounded rect, leaving the corners outside the curve unpainted.
            Bitmap imageRounded=Bitmap.createBitmap(bitmapArr[i].getWidth(), bitmapArr[i].getHeight(), bitmapArr[i].getConfig());
            Canvas canvas=new Canvas(imageRounded);
            mpaint.setShader(new BitmapShader (bitmapArr[i],Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect((new RectF(0, 0, bitmapArr[i].getWidth(), bitmapArr[i].getHeight())), round, round, mpaint);

            imgArr[i].setImageBitmap(imageRounded);
	    }
	    
	}
	
	@Override
	public void setMargin(){
		// Incremented before use, so the order is 1, 2, 3, 0; with set 1, img2 gets left 5, top
		// 10, right 5, bottom 10.
		mIndex++;
		if(mIndex>3)
			mIndex=0;
		
		final int arrLen=bitmapArr.length;   	
		for (int i = 0;i<arrLen;i++) {			
			// Built from the view's current params, which must be RelativeLayout params for the
			// cast; setting them back triggers a new layout pass.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());
			Margins m = marginData.get(imgArr[i]).get(mIndex);
		    lp.setMargins(m.left, m.top, m.right, m.bottom);
	        imgArr[i].setLayoutParams(lp);	  
	    }
	    
	}   
	
	private void initMarginData(){
		ArrayList<Margins> list;
		
		// Sets are listed for indexes 0 to 3, each as left, top, right, bottom; setMargin wraps
		// after 3, so each list needs four entries.
		list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(10, 10, 5, 10));
		list.add(new Margins(20, 20, 10, 20));
		list.add(new Margins(30, 30, 15, 30));
		marginData.put(img1, list);
		
		list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(5, 10, 5, 10));
		list.add(new Margins(10, 20, 10, 20));
		list.add(new Margins(15, 30, 15, 30));
		marginData.put(img2, list);   	
	  	
		list = new ArrayList<Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(5, 10, 10, 10));
		list.add(new Margins(10, 20, 20, 20));
		list.add(new Margins(15, 30, 30, 30));
		marginData.put(img3, list);   
	}  
	
	//property class for  imageview margins
	private class Margins{
		int top;
		int bottom;
		int left;
		int right;
		
		/**
		 * Takes left, top, right, bottom, not the field order above.
		 */
		public Margins(int l,int t,int r,int b){
			top = t;
			bottom = b;
			left = l;
			right = r;
		}
	}
	
}
