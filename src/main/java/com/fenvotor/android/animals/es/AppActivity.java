/*
 * Hosts the game full screen: the first launch builds the Kernel through App.reset, and a later
 * launch reuses the existing Kernel and puts its layout into this window. A banner and an
 * interstitial are then set up in a mediation layer laid over that layout. Keys, focus changes,
 * pause and resume are passed on to the Kernel. Losing focus sets Kernel.bPause, so the loop
 * thread skips drawing until focus comes back.
 */
package com.fenvotor.android.animals.es;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.meltavia.ads.mediation.admob.Banner;
import com.meltavia.ads.mediation.admob.Interstitial;
import com.meltavia.ads.mediation.admob.Listener;
import com.meltavia.ads.mediation.admob.MediationLayer;
import com.fenvotor.android.kernel.Kernel;

public class AppActivity extends Activity{
	public final static String adserver_key = "ADSERVER_KEY_PLACEHOLDER";
	public static AppActivity activity;
	
	public static String admobBannerID 			= "ca-app-pub-0000000000000000/1000000003";
	public static String admobInterstitialID 	= "ca-app-pub-0000000000000000/2000000003";
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			activity = this;
			
			//SOUND
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			//Make the activity fullscreen
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			//Create the kernel (if needed) or resume it in case the user has returned
			//from another application
			System.out.println("CREATE KERNEL");
			// Kernel.instance is null on first launch and after Kernel.exit. App.application is
			// set in Application.onCreate, which runs before any activity is created.
			if(Kernel.instance == null){
				App.application.reset(this);
			}else{
				Kernel.instance.bPause = false;
			}
			// Points the Kernel at the newest activity, which its dialogs and loadBitmap use.
			Kernel.instance.setActivity(this);
			if(Kernel.instance.layout!=null){
				// requestWindowFeature, here and in the Kernel constructor, has to run before this
				// setContentView call.
				// A recreated activity first takes the layout out of the old window.
				if(Kernel.instance.layout.getParent()!=null){
					((ViewGroup)Kernel.instance.layout.getParent()).removeView(Kernel.instance.layout);
				}
				// The layout may still belong to the window of an earlier instance of this
				// activity, and a view with a parent cannot be added again, so it is detached
				// first.
				setContentView(Kernel.instance.layout);
			}
			
			// Runs after setContentView, because addContentView stacks the ad layer on top of the
			// content that is already set.
			initAdmobMediation();
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	/**
	 * Each ad object gets three unit ids, added in order. The banner loads at once and the
	 * interstitial is only preloaded.
	 */
	public void initAdmobMediation(){
		Banner bottomBanner = new Banner(this);
		bottomBanner.setForFamilies(true);
		bottomBanner.addAdUnit("ca-app-pub-0000000000000000/1000000001");
		bottomBanner.addAdUnit("ca-app-pub-0000000000000000/1000000002");
		bottomBanner.addAdUnit("ca-app-pub-0000000000000000/1000000003");
		bottomBanner.load();

		Interstitial interstitial = new Interstitial(this);
		interstitial.setForFamilies(true);
		interstitial.addAdUnit("ca-app-pub-0000000000000000/2000000001");
		interstitial.addAdUnit("ca-app-pub-0000000000000000/2000000002");
		interstitial.addAdUnit("ca-app-pub-0000000000000000/2000000003");
		interstitial.preload();
		
		// Preloads again after each interstitial is closed, so another one is ready for the next
		// show.
		Listener adListener = new Listener() {
			
			@Override
			public void onAdClosed() {
				interstitial.preload();
			}
		};
		
		interstitial.setAdListener(adListener);
		
		MediationLayer.init(this);
		MediationLayer.addBanner(bottomBanner);
		MediationLayer.setInterstitial(interstitial);
		// The mediation layer fills the whole window on top of the Kernel layout.
		addContentView(MediationLayer.getInstance(),new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
	}

	//Method called when a key is pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the Kernel returns false, or has not been built, the key gets the Activity's
		// default handling, so an unhandled Back finishes the activity.
		if( Kernel.instance != null && Kernel.instance.onKeyDown(keyCode, event)==true){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Only the drawing stops while bPause is set; the loop keeps running and keeps handling
		// scene switches.
		if(hasFocus == false){
			if( Kernel.instance != null ){
				Kernel.instance.bPause = true;
			}
		}else{
			if( Kernel.instance != null ){
				Kernel.instance.bPause = false;
			}
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		if (Kernel.instance != null ) {
			Kernel.instance.onPause();
		}
	}
		
	
	@Override
	protected void onResume() { 
		super.onResume();
		if (Kernel.instance != null ) {
			Kernel.instance.onResume();
		}
	}

}
