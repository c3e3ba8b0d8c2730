/*
 * Collects two bitmaps for a two-image collage and shows them in two ImageViews whose corner
 * radius and margins each step through a fixed cycle. A caller passes images to setBitmap until
 * isFragmentFull is true, and calls getCurrentOverLaySize before each capture to get the crop
 * shape of the next slot. Every slot must be filled before the view is created, because
 * onViewCreated reads each bitmap's size. After that, setRoundedCorner and setMargin each advance
 * their own cycle.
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

      public class CollageTwelve extends Fragment implements CollageInterface
      {
            /**
             * Originals in fill order, with index i shown by imgArr[i]; the rounded copies never
             * replace them, so each new radius starts from the unrounded image.
             */
            private Bitmap[] bitmapArr = new Bitmap[2];
            private ImageView[] imgArr = new ImageView[2];
            /**
             * Keyed by the ImageView object itself, so it can only be filled after img1 and img2
             * are found.
             */
            private HashMap<ImageView, ArrayList<Margins>> marginData =new HashMap<ImageView, ArrayList<Margins>>();
            private int count = 0;
            private RelativeLayout mainLayout;
            /**
             * Corner radius in bitmap pixels, cycling 0, 100, 150, 200 and back to 0.
             */
            private int round = 0;
            private int mIndex = 0;
            private int csIndex = 0;
            private ImageView img1 ,img2;
            
            CamOverlaySize[] croppedSizes = {CamOverlaySize.CAM_OVERLAY_SIZE_1_3by4, CamOverlaySize.CAM_OVERLAY_SIZE_1_4};

        private class Margins{
        	int top , bottom ,left , right;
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
                return inflater.inflate(R.layout.fragment_collage_12, container, false);
            }
            
            @Override
            public void onViewCreated(View view, Bundle savedInstanceState)
            {
                mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
                img1 = (ImageView) view.findViewById(R.id.img1);
            img2 = (ImageView) view.findViewById(R.id.img2);
                
                img1.setImageBitmap(bitmapArr[0]);
            img2.setImageBitmap(bitmapArr[1]);

            imgArr[0] = img1;
            imgArr[1] = img2;
                initMarginData();
                // Order matters: imgArr and the margin tables must exist first. The first calls
                // move the radius from 0 to 100 and the margin step from 0 to 1, so the first
                // display is already rounded and spaced.
                setRoundedCorner();
                setMargin();                
                
            }
            @Override
            public void onDestroy()
            {
                super.onDestroy();
                int len = bitmapArr.length;
                for(int i=0; i<len ; i++){
                	bitmapArr[i].recycle();
                }
            }
            
            public void setBitmap(Bitmap b){
                // Only the first two bitmaps are kept, but count always rises: a third call is
                // ignored, count becomes 3 and isFragmentFull stays true.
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
                // Hands out slot sizes in order, then repeats the last one: 1_3by4, then 1_4, then
                // 1_4 on every later call, because once csIndex reaches 2 the index
                // imgArr.length-1, which is 1, is used.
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
              	if(round == 0){
              	round = 100;
              	}else if(round == 100){
              	round = 150;
                }else if(round ==150){
              	round = 200;
              	}else if(round == 200){
              	round = 0;
              	}    
              	// Each source is redrawn into a new bitmap of the same size and config, as a
              	// rounded rectangle over its full bounds filled through a BitmapShader, so only
              	// the corners differ; a radius of 0 gives square corners.
              	Paint mpaint=new Paint(); 
              	mpaint.setAntiAlias(true);
              	for(int i=0; i<arrLen;i++){
              	Bitmap imageRounded= Bitmap.createBitmap(bitmapArr[i].getWidth(), bitmapArr[i].getHeight(), bitmapArr[i].getConfig()); 
              	Canvas canvas= new Canvas(imageRounded); 
              	mpaint.setShader(new BitmapShader(bitmapArr[i],Shader.TileMode.CLAMP,Shader.TileMode.CLAMP)); 
              	canvas.drawRoundRect(new RectF(0, 0, bitmapArr[i].getWidth(), bitmapArr[i].getHeight()), round, round, mpaint); 
     
              	imgArr[i].setImageBitmap(imageRounded); 
              	}
              }

              public void setMargin(){
                  // The step is raised before it is read, cycling 1, 2, 3, 0, 1.
                  mIndex++;
                  if(mIndex > 3){
                      mIndex = 0;
                  }

                  final int arrLen = bitmapArr.length;
                  for(int i=0; i<arrLen;i++){
                  // Copying the current params keeps the size and placement rules from the
                  // inflated layout, so only the margins change; the cast needs the parent to be a
                  // RelativeLayout.
                  RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) imgArr[i].getLayoutParams());          

                  final Margins m = (marginData.get(imgArr[i])).get(mIndex);
                  lp.setMargins(m.left, m.top, m.right, m.bottom);
                  imgArr[i].setLayoutParams(lp);
                }
              }
        
              /**
               * Step 0 has no margin, and steps 1 to 3 scale by 1, 2 and 3. img1's right side is
               * halved and img2's left side is, so step 2 gives img1 left 20, top 20, right 10,
               * bottom 20.
               */
              private void initMarginData(){
                  ArrayList<Margins> list = new ArrayList<Margins>(); 
                  list.add(new Margins(0,0,0,0));
                  list.add(new Margins(10,10,5,10));
                  list.add(new Margins(20,20,10,20));
                  list.add(new Margins(30,30,15,30));
                  marginData.put(img1,list );

                  list = new ArrayList<Margins>(); 
                  list.add(new Margins(0,0,0,0));
                  list.add(new Margins(5,10,10,10));
                  list.add(new Margins(10,20,20,20));
                  list.add(new Margins(15,30,30,30));
                  marginData.put(img2,list );
              }
      }
