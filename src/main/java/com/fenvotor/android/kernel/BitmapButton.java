/*
 * A button made from a bitmap, loaded from a file or a resource and scaled against max_size. Its
 * hit rectangle comes from its top-left position and the bitmap's size, so setPosition has to run
 * after a load. For example, at (10,20) with a 100×50 bitmap, right is 110 and bottom is 70.
 */
package com.fenvotor.android.kernel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapButton {
	public Bitmap bitmap;
	public int left,top,right,bottom;
	public BitmapButton(String filename, int max_size){
		load(filename,max_size);
	}
	public BitmapButton(Resources resources,int res_id, int max_size){
		load(resources,res_id,max_size);
	}
	
	public void load(Resources resources,int res_id, int max_size){
		bitmap = Util.loadResizedBitmap(resources, res_id, max_size);
	}
		
	public void load(String filename, int max_size){
		bitmap = Util.loadResizedBitmap(filename, max_size);
	}
	
	public void setPosition(int x, int y){
		left = x; top = y;
		// If no bitmap has loaded, right and bottom keep their earlier values, which are 0 on a
		// new button.
		if(bitmap!=null){
			bottom = top + bitmap.getHeight(); 
			right = left + bitmap.getWidth();
		}
	}
	
	/**
	 * All four edges count as inside the button.
	 */
	public boolean isTouchedByPoint(float x, float y){
		if (x < left) return false; 
		if (x > right) return false;
	    if (y < top) return false;
	    if (y > bottom) return false;
	    return true;
	}
	   
	public void recycle(){
		bitmap.recycle();
		bitmap=null;
	}
	
	public void draw(Canvas c, Paint p){
		c.drawBitmap(bitmap, left, top, p);
	}
}
