/*
 * Collects four bitmaps for a four-image collage and shows them in four ImageViews whose corner
 * radius and margins each step through a fixed cycle. Callers feed setBitmap until isFragmentFull
 * reports true, asking getCurrentOverLaySize before each capture for the next slot's crop shape.
 * All four slots must be filled before the view is created, since onViewCreated reads every
 * bitmap's width and height. onViewCreated binds img1 to img4, builds a margin table for each view
 * and applies the first radius and margin step; later calls to setRoundedCorner or setMargin move
 * one step further.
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

      public class CollageTwenty extends Fragment implements CollageInterface
      {
            /**
             * Originals in fill order, index i shown by imgArr[i]; these are never overwritten, so
             * rounding is always redone from the plain image.
             */
            private Bitmap[] bitmapArr = new Bitmap[4];
            private ImageView[] imgArr = new ImageView[4];
            /**
             * Four margin steps per view, looked up by the ImageView object, so it is built only
             * after the four views are found.
             */
            private HashMap<ImageView, ArrayList<Margins>> marginData =new HashMap<ImageView, ArrayList<Margins>>();
            private int count = 0;
            private RelativeLayout mainLayout;
            /**
             * Radius in bitmap pixels, stepping 0, 100, 150, 200 and then back to 0.
             */
            private int round = 0;
            private int mIndex = 0;
            private int csIndex = 0;
            private ImageView img1 ,img2 ,img3 ,img4;

            /**
             * Crop shape per slot in fill order; getCurrentOverLaySize indexes it by imgArr's
             * length, so both must stay four long.
             */
            CamOverlaySize[] croppedSizes = {CamOverlaySize.CAM_OVERLAY_SIZE_1_2by3, 
            	CamOverlaySize.CAM_OVERLAY_SIZE_2_1,CamOverlaySize.CAM_OVERLAY_SIZE_2_1,CamOverlaySize.CAM_OVERLAY_SIZE_1_2by3};

        private class Margins{
        	int top , bottom ,left , right;
        	/**
        	 * Arguments come as left, top, right, bottom, matching setMargins.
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
                return inflater.inflate(R.layout.fragment_collage_20, container, false);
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
                // imgArr and the view fields are set first because the tables are keyed by the
                // views and setMargin reads them. These first calls set radius 100 and margin step
                // 1.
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
                	// Releases the originals' pixel memory and expects all four slots filled.
                	bitmapArr[i].recycle();
                }
            }
            
            public void setBitmap(Bitmap b){
                // Bitmaps beyond the fourth are dropped while count still grows; after a fifth
                // call count is 5 and isFragmentFull remains true.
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
                // Sizes come out as 1_2by3, 2_1, 2_1, 1_2by3, and from the fifth call on the last
                // entry, index imgArr.length-1 = 3, 1_2by3, repeats without advancing csIndex.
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
              	// Later calls give 150, 200, 0, then 100 again.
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
              	// Each view gets a new bitmap of its source's size and config, painted with one
              	// rounded rectangle covering the whole image through a BitmapShader; the rectangle
              	// matches the source bounds, so pixels map one to one.
              	for(int i=0; i<arrLen;i++){
              	Bitmap imageRounded= Bitmap.createBitmap(bitmapArr[i].getWidth(), bitmapArr[i].getHeight(), bitmapArr[i].getConfig()); 
              	Canvas canvas= new Canvas(imageRounded); 
              	mpaint.setShader(new BitmapShader(bitmapArr[i],Shader.TileMode.CLAMP,Shader.TileMode.CLAMP)); 
              	canvas.drawRoundRect(new RectF(0, 0, bitmapArr[i].getWidth(), bitmapArr[i].getHeight()), round, round, mpaint); 
     
              	imgArr[i].setImageBitmap(imageRounded); 
              	}
              }

              public void setMargin(){
                  // Incremented before use, so the sequence is 1, 2, 3, 0, 1.
                  mIndex++;
                  if(mIndex > 3){
                      mIndex = 0;
                  }

                  final int arrLen = bitmapArr.length;
                  for(int i=0; i<arrLen;i++){
                  // A copy of the existing RelativeLayout params keeps the inflated size and
                  // rules, and only the margins are replaced.
                  RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());          

                  final Margins m = (marginData.get(imgArr[i])).get(mIndex);
                  lp.setMargins(m.left, m.top, m.right, m.bottom);
                  imgArr[i].setLayoutParams(lp);
                }
              }
        
              /**
               * Step 0 is no margin, and steps 1 to 3 multiply the step-1 values by 1, 2 and 3.
               * Each view has two sides halved: at step 1 img1 is left 10, top 10, right 5, bottom
               * 5; img2 is left 10, top 5, right 5, bottom 10; img3 is left 5, top 10, right 10,
               * bottom 5; img4 is left 5, top 5, right 10, bottom 10.
               */
              private void initMarginData(){
                  ArrayList<Margins> list = new ArrayList<Margins>(); 
                  list.add(new Margins(0,0,0,0));
                  list.add(new Margins(10,10,5,5));
                  list.add(new Margins(20,20,10,10));
                  list.add(new Margins(30,30,15,15));
                  marginData.put(img1,list );

                  list = new ArrayList<Margins>(); 
                  list.add(new Margins(0,0,0,0));
                  list.add(new Margins(10,5,5,10));
                  list.add(new Margins(20,10,10,20));
                  list.add(new Margins(30,15,15,30));
                  marginData.put(img2,list );

                  list = new ArrayList<Margins>(); 
                  list.add(new Margins(0,0,0,0));
                  list.add(new Margins(5,10,10,5));
                  list.add(new Margins(10,20,20,10));
                  list.add(new Margins(15,30,30,15));
                  marginData.put(img3,list );

                  list = new ArrayList<Margins>(); 
                  list.add(new Margins(0,0,0,0));
                  list.add(new Margins(5,5,10,10));
                  list.add(new Margins(10,10,20,20));
                  list.add(new Margins(15,15,30,30));
                  marginData.put(img4,list );
              }
      }
