package com.fenvotor.android.kernel;

import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class InformationScene extends Scene {
	public ScrollView scrollView;
	public NavigationBar navigationBar;
	TextView lTitle;
	String title;

	public void setTitle(String txt){
		title = txt;
	}
	
	public InformationScene(){
		super();
	}
	
	public void setNavigationBar(int res){
		navigationBar = new NavigationBar();
		navigationBar.background.setImageResource(res);
	}
	
	/**
	 * The navigation bar is added before the scroll view, so the scroll view draws above it.
	 */
	public void loadView(RelativeLayout parent){
		super.loadView(parent);
		
		if(  navigationBar != null ){
			navigationBar.setTitle(title);
			parent.addView(navigationBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// A new ScrollView is made on each loadView call.
		scrollView = new ScrollView(Kernel.instance.getApplicationContext());
		parent.addView(scrollView);
	}
	
	public void unloadView(RelativeLayout parent){
		super.unloadView(parent);
		
		if(  navigationBar != null ){
			parent.removeView(navigationBar);
		}
		parent.removeView(scrollView);
	}
	
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		// A layout pass can come between the scene switch and loadView on the UI thread; the
		// requestLayout after loadView lays the scroll view out.
		if(scrollView == null) return;
		// The scroll view starts below the bar's height, or at the top when the scene has no bar.
		scrollView.layout(left,navigationBar == null ? top : navigationBar.bar_h,right,bottom);
	}
	
	public void load(){
		super.load();
	}
}
