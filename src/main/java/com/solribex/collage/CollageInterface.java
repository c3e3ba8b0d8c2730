/*
 * Operations a collage fragment offers for collecting captures, choosing crop shapes and restyling
 * images.
 */
package com.solribex.collage;

import android.graphics.Bitmap;

import com.solribex.camera.CamOverlaySize;

public interface CollageInterface {

	
	public void setBitmap(Bitmap b);
	public boolean isFragmentFull();
	public CamOverlaySize getCurrentOverLaySize();
	public void setRoundedCorner();
	public void setMargin();
}
