/*
 * Gathers four bitmaps for a four-image collage and displays them in four ImageViews, with a
 * corner radius and margin set that each cycle through fixed steps. setBitmap fills the slots in
 * order, isFragmentFull reports when four have arrived, and getCurrentOverLaySize gives the crop
 * shape for the next capture. Every slot must hold a bitmap before the view exists, because
 * onViewCreated reads all of their sizes. onViewCreated binds the views, builds a margin table per
 * view and applies the first radius and margin step; setRoundedCorner and setMargin then advance
 * one step per call.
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

      public class CollageTwentyFive extends Fragment implements CollageInterface
      {
            /**
             * Unrounded originals, index i displayed by imgArr[i]; every radius change redraws
             * from these, never from an earlier rounded copy.
             */
            private Bitmap[] bitmapArr = new Bitmap[4];
            private ImageView[] imgArr = new ImageView[4];
            /**
             * Per-view margin steps keyed by the ImageView instance, so filling it needs img1 to
             * img4 already found.
             */
            private HashMap<ImageView, ArrayList<Margins>> marginData =new HashMap<ImageView, ArrayList<Margins>>();
            private int count = 0;
            private RelativeLayout mainLayout;
            /**
             * Current radius in bitmap pixels: 0, 100, 150, 200, then back to 0.
             */
            private int round = 0;
            private int mIndex = 0;
            private int csIndex = 0;
            private ImageView img1 ,img2 ,img3 ,img4;

        /**
         * Crop shape per slot in fill order; it must hold as many entries as imgArr, because
         * getCurrentOverLaySize bounds its index by imgArr.
         */
        CamOverlaySize[] croppedSizes = {CamOverlaySize.CAM_OVERLAY_SIZE_3_1, 
        	CamOverlaySize.CAM_OVERLAY_SIZE_h_w,CamOverlaySize.CAM_OVERLAY_SIZE_h_w,CamOverlaySize.CAM_OVERLAY_SIZE_3_1};

        private class Margins{
        	int top , bottom ,left , right;
        	/**
        	 * Parameter order is left, top, right, bottom, as setMargins takes them.
        	 */
        	public Margins(int l ,int t,int r ,int b){
        		this.top = t;
        		this.bottom = b;
        		this.left = l;
        		this.right = r;
        	}
        }
            
            @Override
            public void onCreate(Bundle savedInstanceState) {
            	super.onCreate(savedInstanceState);
            }
            
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                return inflater.inflate(R.layout.fragment_collage_25, container, false);
            }
            
            @Override
            public void onViewCreated(View view, Bundle savedInstanceState)
            {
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
                // This runs only after imgArr is filled and the views are found, because the
                // tables are keyed by those views and setMargin reads them; the first calls apply
                // radius 100 and margin step 1.
                initMarginData();
                setRoundedCorner();
                setMargin();                
                
            }
            
            @Override
            public void onDestroy()
            {
                super.onDestroy();
                int len = bitmapArr.length;
                for(int i=0; i<len ; i++){
                	// Frees the originals' pixels; every slot is expected to hold a bitmap.
                	bitmapArr[i].recycle();
                }
            }
            
            public void setBitmap(Bitmap b){
                // A fifth or later bitmap is ignored, while count keeps rising and isFragmentFull
                // stays true.
                if(count < bitmapArr.length){
              	bitmapArr[count] = b;
                }
                count++;
            }
        
            public boolean isFragmentFull(){
                return count >= bitmapArr.length;
            }
            
            public CamOverlaySize getCurrentOverLaySize(){
                CamOverlaySize size;
                // Returns 3_1, h_w, h_w, 3_1 in turn; once csIndex reaches 4, every further call
                // returns index imgArr.length-1 = 3, that is 3_1 again.
                if(csIndex < imgArr.length){
                	size = croppedSizes[csIndex];
                        csIndex++;
                }else{
                	size = croppedSizes[imgArr.length-1];
                }
                return size;
            }
            
            public void setRoundedCorner(){
              	final int arrLen = bitmapArr.length; 
              	// The first call sets 100, and later calls give 150, 200, 0 and 100 in turn.
              	if(round == 0){
              	round = 100;
              	}else if(round == 100){
              	round = 150;
                }else if(round ==150){
              	round = 200;
              	}else if(round == 200){
              	round = 0;
              	}    
              	Paint mpaint=new Paint(); 
              	mpaint.setAntiAlias(true);
              	// For each slot, a same-sized, same-config bitmap receives one rounded rectangle
              	// over its whole area, filled from the source through a BitmapShader, so only the
              	// corners change; radius 0 yields square corners.
              	for(int i=0; i<arrLen;i++){
              	Bitmap imageRounded= Bitmap.createBitmap(bitmapArr[i].getWidth(), bitmapArr[i].getHeight(), bitmapArr[i].getConfig()); 
              	Canvas canvas= new Canvas(imageRounded); 
              	mpaint.setShader(new BitmapShader(bitmapArr[i],Shader.TileMode.CLAMP,Shader.TileMode.CLAMP)); 
              	canvas.drawRoundRect(new RectF(0, 0, bitmapArr[i].getWidth(), bitmapArr[i].getHeight()), round, round, mpaint); 
     
              	imgArr[i].setImageBitmap(imageRounded); 
              	}
              }

              public void setMargin(){
                  // Raised before use, so successive calls read steps 1, 2, 3, 0 and then 1.
                  mIndex++;
                  if(mIndex > 3){
                      mIndex = 0;
                  }

                  final int arrLen = bitmapArr.length;
                  for(int i=0; i<arrLen;i++){
                  // Building from the existing RelativeLayout params preserves the size and rules
                  // set by the layout file; setting them makes the view lay out again with the new
                  // margins.
                  RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());          

                  final Margins m = (marginData.get(imgArr[i])).get(mIndex);
                  lp.setMargins(m.left, m.top, m.right, m.bottom);
                  imgArr[i].setLayoutParams(lp);
                }
              }
        
              /**
               * Step 0 is zero on all sides, and steps 1 to 3 scale the step-1 values by 1, 2 and
               * 3. At step 1, img1 is left 10, top 10, right 10, bottom 5; img2 is left 10, top 5,
               * right 5, bottom 5; img3 is left 5, top 5, right 10, bottom 5; img4 is left 10, top
               * 5, right 10, bottom 10. For example, img2 at step 3 is left 30, top 15, right 15,
               * bottom 15.
               */
              private void initMarginData(){
                  ArrayList<Margins> list = new ArrayList<Margins>(); 
                  list.add(new Margins(0,0,0,0));
                  list.add(new Margins(10,10,10,5));
                  list.add(new Margins(20,20,20,10));
                  list.add(new Margins(30,30,30,15));
                  marginData.put(img1,list );

                  list = new ArrayList<Margins>(); 
                  list.add(new Margins(0,0,0,0));
                  list.add(new Margins(10,5,5,5));
                  list.add(new Margins(20,10,10,10));
                  list.add(new Margins(30,15,15,15));
                  marginData.put(img2,list );

                  list = new ArrayList<Margins>(); 
                  list.add(new Margins(0,0,0,0));
                  list.add(new Margins(5,5,10,5));
                  list.add(new Margins(10,10,20,10));
                  list.add(new Margins(15,15,30,15));
                  marginData.put(img3,list );

                  list = new ArrayList<Margins>(); 
                  list.add(new Margins(0,0,0,0));
                  list.add(new Margins(10,5,10,10));
                  list.add(new Margins(20,10,20,20));
                  list.add(new Margins(30,15,30,30));
                  marginData.put(img4,list );
              }
      }
