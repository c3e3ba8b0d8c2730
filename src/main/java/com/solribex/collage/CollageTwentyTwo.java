/*
 * Builds a two-picture collage fragment. Callers push bitmaps through setBitmap until
 * isFragmentFull is true, and ask getCurrentOverLaySize for each shot's crop shape, which is 2_1
 * for both. onViewCreated then binds the bitmaps to their views, builds the margin tables and
 * applies the first corner and margin step. Later calls to setRoundedCorner and setMargin each
 * advance a four-step cycle and redraw both slots. Both bitmaps must be set before the view is
 * created, because rounding reads their sizes.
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

public class CollageTwentyTwo extends Fragment implements CollageInterface{
	
	private RelativeLayout mainLayout;
	private Bitmap bitmapArr[] = new Bitmap[4];
	private ImageView imgArr[] = new ImageView[4];
	private ImageView img1,img2,img3,img4;
	private HashMap<ImageView,ArrayList<Margins>> marginData = new HashMap<ImageView, ArrayList<Margins>>();
	private int count = 0;
	private int round = 0;
	private int mIndex = 0;
	private int csIndex = 0;
	
	CamOverlaySize croppedSizes[] = { CamOverlaySize.CAM_OVERLAY_SIZE_h_w,CamOverlaySize.CAM_OVERLAY_SIZE_h_w,CamOverlaySize.CAM_OVERLAY_SIZE_h_w,CamOverlaySize.CAM_OVERLAY_SIZE_1_2 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_collage_22, container,false);
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
		img1 = (ImageView)view.findViewById(R.id.img1);
		img2 = (ImageView)view.findViewById(R.id.img2);
		img3 = (ImageView)view.findViewById(R.id.img3);
		img4 = (ImageView)view.findViewById(R.id.img4);
		
		img1.setImageBitmap(bitmapArr[0]);
		img2.setImageBitmap(bitmapArr[1]);
		img3.setImageBitmap(bitmapArr[2]);
		img4.setImageBitmap(bitmapArr[3]);
		
		imgArr[0] = img1;
		imgArr[1] = img2;
		imgArr[2] = img3;
		imgArr[3] = img4;
		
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
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());
			Margins m = marginData.get(imgArr[i]).get(mIndex);
			lp.setMargins(m.left, m.top, m.right, m.bottom);
			imgArr[i].setLayoutParams(lp);
		}
	}
	
	private void initMarginData() {
		ArrayList<Margins> list = new ArrayList<CollageTwentyTwo.Margins>();
		list.add(new Margins(0, 0, 0, 0));
		list.add(new Margins(10,10,5,5));
		list.add(new Margins(20,20,10,10));
		list.add(new Margins(30,30,15,15));
		marginData.put(img1, list);
		
		ArrayList<Margins> list1 = new ArrayList<CollageTwentyTwo.Margins>();
		list1.add(new Margins(0, 0, 0, 0));
		list1.add(new Margins(10,5,5,5));
		list1.add(new Margins(20,10,10,10));
		list1.add(new Margins(30,15,15,15));
		marginData.put(img2, list1);
		
		ArrayList<Margins> list2 = new ArrayList<CollageTwentyTwo.Margins>();
		list2.add(new Margins(0, 0, 0, 0));
		list2.add(new Margins(10,5,5,10));
		list2.add(new Margins(20,10,10,20));
		list2.add(new Margins(30,15,15,30));
		marginData.put(img3, list2);
		
		ArrayList<Margins> list3 = new ArrayList<CollageTwentyTwo.Margins>();
		list3.add(new Margins(0, 0, 0, 0));
		list3.add(new Margins(5,10,10,10));
		list3.add(new Margins(10,20,20,20));
		list3.add(new Margins(15,30,30,30));
		marginData.put(img4, list3);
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
