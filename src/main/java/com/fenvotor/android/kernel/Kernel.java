/*
 * A single SurfaceView that runs the game loop on its own thread and draws the current Scene. It
 * switches to the scene queued by setScene between frames, and passes touches and keys on to that
 * scene. createInstance builds the Kernel and its BackgroundLayout, and surfaceCreated starts the
 * thread. Each pass of run locks the canvas, calls doActions and doPaint, then sleeps out the rest
 * of the milis frame time. The loop thread cannot change views, so it posts view work to the
 * viewManager handler. That handler, onTouch and onKeyDown run on the thread that owns the views
 * and share scene, next_scene, bPause, reloadScene and the touch fields with the loop.
 */
package com.fenvotor.android.kernel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenvotor.android.ad.AdLayer;
import com.fenvotor.android.ad.AdListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/*
 * Kernel is singleton
 * 
 */
public class Kernel extends SurfaceView implements Runnable, SurfaceHolder.Callback, View.OnTouchListener, AdListener {
	
	public static byte platform;
 	public static final byte SMARTPHONE 	= 1;
 	public static final byte TV 			= 2;
 	
 	public static Kernel instance;
	public AssetManager assetManager;
    public Resources resources;
    public boolean bPause;
    /**
     * Set from BackgroundLayout.onLayout and surfaceChanged. height_noad is worked out again at
     * each scene switch, as height minus the ad height.
     */
    public int width,height,height_noad;
    public RelativeLayout.LayoutParams lp;
    public Activity activity;
    public BackgroundLayout layout;
    
	int milis;
	SurfaceHolder holder;
	Thread thread;
	Handler handler;
	boolean bStop;
	/**
	 * Read by the loop thread and cleared by exit from another thread. volatile makes the loop see
	 * the change.
	 */
	volatile boolean running;
	
	float touch_point_x, touch_point_y;
	float moved_point_x, moved_point_y;
	float untouch_point_x, untouch_point_y;
	/**
	 * Set by onTouch and used by run only while syncTouch is false. syncTouch starts as true, so
	 * by default touches reach the scene only through the direct calls in onTouch.
	 */
	boolean touchBegan,touchMoved,touchEnded;
	
	boolean scene_ok;
	boolean sync_touch;
	boolean syncTouch = true;
	
	public Application application;
	
	/**
	 * Returns null until setApplication has been called.
	 */
	public Context getApplicationContext(){
		if(application!=null){
			return application.getApplicationContext();
		}else{
			return null;
		}
	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	public void setAssetManager(AssetManager manager){
		assetManager = manager;
	}
	
	public void setResources(Resources r){
		resources = r;
	}
	
	/**
	 * Only this version puts the Kernel view into its BackgroundLayout. A Kernel made by the
	 * one-argument version is not a child of any layout.
	 */
	public static void createInstance(Activity activity, boolean fullscreen){
		instance = new Kernel(activity,fullscreen);
		instance.layout.addView(instance);
	}
	
	public static void createInstance(Activity activity){
		instance = new Kernel(activity,false);
	}

	public void setApplication(Application app){
		application = app;
	}
	
    /**
     * Keeps reading because InputStream.read may return fewer bytes than asked for. For length 10
     * it might read 6, then 4. A negative result means the stream ended first, and that raises
     * EOFException.
     */
    public static final void readStreamData(InputStream is, byte[] b, int offset, int length) throws java.io.IOException {
        while (length > 0) {
            int readResult = is.read(b, offset, length);
            if (readResult < 0) {
                throw new EOFException();
            }
            length -= readResult;
            offset += readResult;
        }
    }

	/**
	 * Returns null if the stream does not decode as an image. An error while closing the stream is
	 * ignored.
	 */
	public Bitmap loadBitmap(int resource){
		InputStream is = activity.getResources().openRawResource(resource);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
                try {
                        is.close();
                } catch(IOException e) {
                        /* Ignore. */
                }
        }
        return bitmap;
    }
	
	/**
	 * Writes big-endian, most significant byte first. 0x01020304 becomes the bytes 01, 02, 03, 04
	 * starting at offset.
	 */
	public static void writeInt(int value, byte[] bytes, int offset){
		bytes[offset] = (byte)(value >>> 24);
		bytes[offset+1] = (byte)(value >>> 16);
		bytes[offset+2] = (byte)(value >>> 8);
		bytes[offset+3] = (byte) value;
	}
	
	/**
	 * The inverse of writeInt. Masking with 0xff stops a byte with its high bit set, such as 0xFF,
	 * from sign-extending to −1 before the shift, so it counts as 255.
	 */
	public static int readInt(byte[] a, int offset){
		int b1,b2,b3,b4;
		b1 = a[offset] & 0x000000ff;
		b2 = a[offset+1] & 0x000000ff;
		b3 = a[offset+2] & 0x000000ff;
		b4 = a[offset+3] &0x000000ff;
		return (b1<<24)|(b2<<16)|(b3<<8)|b4;
	}
	
	/**
	 * With fullscreen set, requestWindowFeature runs here, and it must come before the activity's
	 * setContentView. The thread is only created here and is started in surfaceCreated.
	 */
	public Kernel(Activity activity, boolean fullscreen){
		super(activity);
		this.activity = activity;
		if(fullscreen==true){
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		holder = getHolder();
        holder.addCallback(this);
        thread = new Thread(this);
        layout = new BackgroundLayout(activity);
        layout.setBackgroundColor(Color.BLACK);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
        setClickable(true);
        setOnTouchListener(this);
        
        scenes = new Vector<Scene>();
	}
	
	public class BackgroundLayout extends RelativeLayout {
		public BackgroundLayout(Context c){
			super(c);
		}
		@Override
		public void onLayout(boolean changed, int l, int t, int r, int b){
			super.onLayout(changed,l, t, r, b);
			int h_ad = 0;
			if (instance != null) {
				instance.width = r-l;
				instance.height = b-t;
				instance.height_noad = instance.height - h_ad;
				instance.layout(l,t,r,b);
				if (instance.scene != null) {
					instance.scene.onLayout(changed, l, t, r, b);
				}
			}

		}
	}
	
	//Called when a key is pushed
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("REPEAT:"+event.getRepeatCount());
		System.out.println("KeyCode:"+keyCode+"  DPAD:23  DPAD A:96  DPAD START:108  DPAD SELECT:109");
		// Only the first key-down event is handled. Auto-repeats return false and go to the
		// default handling.
		if(event.getRepeatCount()==0 ){
			if(scene!=null ){
				switch(keyCode){
					case KeyEvent.KEYCODE_BACK:
						// The scene's return value says whether the key was used. When it is
						// false, AppActivity passes the key to the default handling.
						return scene.back();
					case KeyEvent.KEYCODE_DPAD_UP:
						return scene.keyUp();
					case KeyEvent.KEYCODE_DPAD_DOWN:
						return scene.keyDown();
					case KeyEvent.KEYCODE_DPAD_LEFT:
						return scene.keyLeft();
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						return scene.keyRight();
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_BUTTON_A:
					case KeyEvent.KEYCODE_BUTTON_START:
					case KeyEvent.KEYCODE_BUTTON_SELECT:
						return scene.keyFire();
				}
			}
		}
		return false;
	}
	
 
    Scene next_scene;
    public Scene scene;
    Scene prev_scene;
    Vector<Scene> scenes;
    
    synchronized public void scoreRecorded(boolean bResult) {
    }
    
    public Scene getCurrentScene() {
		return scene;
	}
    
	/**
	 * Stops the loop and waits for the thread to finish, trying again if interrupted. If the
	 * thread was never started, join returns at once. run ends with System.exit(0).
	 */
	public void exit(){
    	running = false;
    	boolean retry = true;
    	while(retry==true){
    		try{
    			thread.join();
    			retry = false;
    		}catch(InterruptedException e){}
    	}
    	instance = null;
    }
    
    /**
     * Asks the loop to resize only when a scene is loaded. The loop then calls
     * onChangedViewDimensions and refresh outside of drawing.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	this.width = width;
    	this.height = height;
    	if( scene != null ){
    		reloadScene = true; 
    		System.out.println("CHANGED");
    	}
        bPause = false;
    }
    
    boolean reloadScene;
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        bPause = false; 
        reloadScene = false;
        // A Thread can be started only once. When the surface is created again while the loop is
        // still running, the existing thread keeps going.
        if(!thread.isAlive()){
        	thread.start();
        }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    //Thread
    public void setFrameRate( int m){
    	milis = m;
    }

    public final static byte MSG_REMOVE_SUBVIEWS=0;
    public final static byte MSG_SCENE_SUBVIEWS=1;
    public final static byte MSG_SHOW_AD=2;
    public final static byte MSG_HIDE_AD=3;
    
    /**
     * Handler() binds to the looper of the thread that builds the Kernel. That is why the loop
     * thread sends messages here instead of touching views itself.
     */
    public Handler viewManager = new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		case MSG_REMOVE_SUBVIEWS:
    			if( scene != null ){
    				int len = layout.getChildCount();

    				System.out.println("REMOVE: "+len);
    				// Removes children from the end down to index 2, so earlier indices do not
    				// shift, and the first two children stay. With 5 children, indices 4, 3 and 2
    				// are removed.
    				for(int i=len-1;i>1;i--){
    					layout.removeViewAt(i);
    				}
    			}
    			break;
    		case MSG_SCENE_SUBVIEWS:
    			if( scene != null) {
        			scene.loadView(layout);
        			layout.requestLayout();
        		}
        		break;
    		case MSG_SHOW_AD:
    		case MSG_HIDE_AD:
    			// Shows or hides the ad layer, if one exists, depending on which of the two
    			// messages arrived.
    			if( AdLayer.getInstance() != null ){
    				AdLayer.getInstance().setVisibility(msg.what == MSG_SHOW_AD ? View.VISIBLE : View.GONE);
    			}
    			break;
    		}
    	}
    };
    
	public void run() {
		running = true;
		bPause = false;
		while(running){
			long time_start, rendering_time; 
			time_start = System.currentTimeMillis();
			
			// While paused, the loop still times the frame, sleeps and runs any scene switch or
			// reload. Only the drawing is skipped.
			if (bPause == false) {
				Canvas c = null;
				try {
					c = holder.lockCanvas(null);
					synchronized (holder) {
						if (scene != null) {
							if (scene_ok == true) {
								if (syncTouch == false) {
									if (touchBegan == true) {
										scene.touchesBeganAtPoint(touch_point_x, touch_point_y);
										touchBegan = false;
									}
									if (touchMoved == true) {
										scene.touchesMovedAtPoint(moved_point_x, moved_point_y);
										touchMoved = false;
									}
									if (touchEnded == true) {
										scene.touchesEndedAtPoint(untouch_point_x, untouch_point_y);
										touchEnded = false;
									}
								}
								// doActions is called only when a canvas was obtained, so game
								// logic moves at the same pace as drawn frames.
								if( c != null && scene_ok == true ){
									scene.doActions();
									scene.doPaint(c);
								}
							}
						}
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
			}
			rendering_time = System.currentTimeMillis() - time_start;
			// This caps the frame rate. With milis 45, a 30 ms frame sleeps 15 ms, while a 50 ms
			// frame does not sleep, so frames run at most about 22 per second.
			if(rendering_time < milis ){
				try{Thread.sleep( milis-rendering_time );
				}catch(Exception e){}
			}
			
			// Scene switches happen only here, between frames, on the loop thread. The old scene's
			// views are removed before the new scene's loadView message is sent, and the handler
			// runs messages in the order they arrive. The switch also drops any pending reload.
			if ( next_scene != scene && next_scene != null) {
				scene_ok = false;
				if (scene != null) {
					scene.unload();
					viewManager.sendEmptyMessage(MSG_REMOVE_SUBVIEWS);
					height_noad = height - AdLayer.getAdHeight();
					// Holds on to the last scene after the switch.
					prev_scene = scene;
					System.gc();
				}
				scene = next_scene;
				scene.load();
				viewManager.sendEmptyMessage(MSG_SCENE_SUBVIEWS);
				scene_ok = true;
				reloadScene = false;
			}
			// Applies a size change posted by surfaceChanged. scene_ok stays false while the scene
			// rebuilds.
			if(reloadScene==true){
				if (scene != null) {
					scene_ok = false;
					scene.onChangedViewDimensions(width, height);
					scene.refresh();
					scene_ok = true;
				}
				reloadScene = false;
			}
		}
		// Once exit has cleared running, the loop ends and the whole process quits.
		System.exit(0);
	}

    
    /**
     * Only queues the scene; the switch happens at the end of the loop's current pass. Queuing the
     * scene that is already current does nothing.
     */
    public void setScene(Scene s){
    	next_scene = s;
    }
    
    
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs on the UI thread and calls both the regular and the async touch methods of the
		// scene right away. Returning false leaves the event unconsumed, so the view's own touch
		// handling still runs.
		if( scene != null ){
			switch(event.getAction()){
				case(MotionEvent.ACTION_DOWN):
					touchBegan = true;
					touch_point_x = event.getX();
					touch_point_y = event.getY();
					if( scene != null ){
						scene.touchesBeganAtPoint( touch_point_x, touch_point_y );
						scene.asyncTouchesBeganAtPoint( touch_point_x, touch_point_y );
					}
					break;
				case(MotionEvent.ACTION_UP):	
					touchEnded = true;
					untouch_point_x = event.getX();
					untouch_point_y = event.getY();
					if( scene != null ){
						scene.touchesEndedAtPoint( untouch_point_x, untouch_point_y );
						scene.asyncTouchesEndedAtPoint( untouch_point_x, untouch_point_y );
					}
					break;
				case(MotionEvent.ACTION_MOVE):
					touchMoved = true;
					moved_point_x = event.getX();
					moved_point_y = event.getY();
					if( scene != null ){
						scene.touchesMovedAtPoint( moved_point_x, moved_point_y );
						scene.asyncTouchesMovedAtPoint( moved_point_x, moved_point_y );
					}
					break;
				default:
					break;
			}
		}
		return false;
	}
        
	/**
	 * Builds the dialog on the activity last given to the Kernel. Dialogs have to be shown from
	 * the UI thread.
	 */
	public void showAlert(String title, String message, String button){
		AlertDialog.Builder alert = new AlertDialog.Builder(Kernel.instance.activity);

		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(true);
		
		alert.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}
	
	public void showAlert(String title, String message, String button, final Handler handler){
		AlertDialog.Builder alert = new AlertDialog.Builder(Kernel.instance.activity);

		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(true);
		
		alert.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Sends message 0 only when the button is pressed. Cancelling the dialog sends
				// nothing.
				handler.sendEmptyMessage(0);
			}
		});

		alert.show();
	}
	
	/**
	 * Picks the text by rank: 1, 2 and 3 each get their own message, 4–10 are top ten, 11–100 are
	 * top hundred, and the rest get a general message. For example, 57 shows the top-hundred text,
	 * and 0 or a negative number falls into the top-ten branch.
	 */
	public void setRankingAlert(int position,final Handler handler){
		if(position==1){
			showAlert("Congratulations!!!", "You are the best player on the World!!!", "OK", handler);
		}else if(position==2){
			showAlert("Congratulations!!!", "You currently own the silver medal!", "OK", handler);
		}else if(position==3){
			showAlert("Congratulations!!!", "You currently own the bronze medal!", "OK", handler);
		}else if(position<11){
			showAlert("Well done!", "You are among the best 10 players on the World! You are at position "+position, "OK", handler);
		}else if(position<101){
			showAlert("Good job!", "You are a Top 100! You are at position "+position, "OK", handler);
		}else{
			showAlert("Keep playing!", "In the worldwide ranking, you are at position "+position, "OK", handler);
		}
	}

	/**
	 * Pausing is driven by bPause, which the activity sets on focus changes. These two hooks do
	 * nothing.
	 */
	public void onPause() {}
	
	public void onResume() {}

	public void onReceivedAd() {}
}
