package com.fenvotor.android.animals.es;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;

import com.fenvotor.android.animals.MenuScene;
import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.SplashScene;

/**
 * Application subclass that owns the game's static state, so the kernel and game data outlive any
 * single activity.
 */
public class App extends Application{
	public final static int milis = 45;
	public static GameData gamedata;
	public static Paint paint_button;
	public static MenuScene menuScene;
	public static Activity activity;
	public static App application;
    public static final boolean ADS = true;
	
	/**
	 * Rebuilds kernel, game data and scenes from scratch; AppActivity calls this only when
	 * Kernel.instance is null.
	 */
	public void reset(Activity activity){
		//Create Kernel instance, with its background layout and into a fullscreen activity
		Kernel.createInstance(activity,true);
		Kernel.instance.setAssetManager(getAssets());
		Kernel.instance.setResources(getResources());
		Kernel.instance.setApplication(this);
		Kernel.instance.setFrameRate(milis);
		
		//GameData creation
		gamedata = new GameData();
        gamedata.ADS=ADS;
        
		//Create the menu scene
		menuScene = new MenuScene();
		
		//Splash scene shows as intro during 2 seconds.
		SplashScene splash_fenvotor = new SplashScene();
		splash_fenvotor.setBackground(R.drawable.logo,0.8f,1,1);
		// After 2000 ms the splash switches to menuScene, which is why the menu is built first.
		splash_fenvotor.setTimer(2000,menuScene);
		splash_fenvotor.setBackgroundColor(Color.WHITE);
		
		//Set first scene to Splash
		Kernel.instance.setScene(splash_fenvotor);
	}
	
	public void onCreate() {
		super.onCreate();
		// Static handle that AppActivity uses to call reset().
		application = this;
	}
}
