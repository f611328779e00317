/*
 * A button whose bitmap is scaled to the size of its bounds. Call setBounds before load, since
 * load asks for a width of right−left and a height of bottom−top. For bounds 0,0,200,80 it asks
 * for 200×80. The touch test includes the edges, and load needs Kernel.instance to have its
 * application set.
 */
package com.fenvotor.android.kernel;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ImageButton {
	float left,top,right,bottom;
	Bitmap bitmap;
    int res_id;
    boolean active;
	
	public ImageButton(int res_id){
		this.res_id = res_id;
		active = false;
	}
	
	public void setBounds(float left, float top, float right, float bottom){
		this.left=left;
		this.top=top;
		this.right=right;
		this.bottom=bottom;
	}
		
	public void load(){
		bitmap = Util.loadResizedBitmap(Kernel.instance.getApplicationContext().getResources(), res_id, right-left,bottom-top);
	}
	
	public void doPaint(Canvas canvas){
		if(active == true){
			canvas.drawBitmap(bitmap, left,  top, null);
		}else{
			canvas.drawBitmap(bitmap, left,  top, null);
		}
	}
	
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
	
}
