/*
 * Start menu with the title picture and two buttons, Practice and Game. `load` computes the layout
 * from the screen size and loads the bitmaps; `refresh` recomputes the button rectangles from the
 * bitmaps already loaded. A tap must start and end on the same button to call `clickButton`, which
 * sets a new scene. Pad keys switch `option` between the two buttons, and fire clicks it.
 */
package com.fenvotor.android.animals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Scene;
import com.fenvotor.android.kernel.TileBackground;
import com.fenvotor.android.kernel.Util;

public class MenuScene extends Scene{

	public static MenuScene instance;		
	TileBackground background;

	final byte BUTTONS = 2;
	final byte PRACTICE = 0;
	final byte GAME = 1;

	public MenuScene(){
		instance = this;
		showAd = true;
		paint = new Paint();
		paintButtonBackground = new Paint();
		button_filter = new LightingColorFilter(0xFFFFFFFF, 0xFF0000FF);
	}

	int touched_button;
	RectF title;
	ColorFilter button_filter;

	boolean usingPad;
	Shader shader;

	@Override
	public void load() {
		super.load();
		usingPad = false;
		shader = new RadialGradient(0, 0, height, 0xFFFFFFFF, 0xFFBEF7E2, Shader.TileMode.CLAMP);
		loadResources();

	}

	@Override
	public void unload() {
		super.unload();
	}

	public void loadResources(){

		// A local copy of the ad-free height that hides the inherited `height` for the layout
		// below.
		int height = Kernel.instance.height_noad;		
		background = TileBackground.getInstanceRefreshed("tile.png", Kernel.instance.width, Kernel.instance.height);	
		bmp_buttons = new Bitmap[BUTTONS];
		buttons = new RectF[BUTTONS];
		// TITLE

		float w_title = width*0.9f;
		bmp_title = Util.loadResizedBitmap(Kernel.instance.resources, GameData.instance.drawable_title, w_title);
		float h_title = bmp_title.getHeight();
		// Caps the title at 60% of the height by scaling its width. With w_title 900, a height of
		// 1000 and height_noad 1500, the limit is 900, so the width becomes 900*900/1000 = 810 and
		// the bitmap is loaded again.
		if (h_title>height*0.6f){
			w_title = (height*0.6f*w_title/h_title);
			System.out.println("WIDTH:"+width+"  "+w_title+"   h:"+h_title+"   "+height);
			bmp_title = Util.loadResizedBitmap(Kernel.instance.resources, GameData.instance.drawable_title, w_title);
			h_title = bmp_title.getHeight();
		}
		float top_title = height*0.05f;
		float left_title = (width - w_title)/2;
		title = new RectF(left_title, top_title, width - left_title, top_title + h_title);	

		// BUTTONS
		float w_button = w_title*0.45f;
		float bottom_title = top_title + h_title;
		// Centres a square of side w_button vertically between the title bottom and height_noad.
		// The two buttons take 45% of the title width each, which leaves a 10% gap between them.
		float y_button = (Kernel.instance.height_noad+bottom_title-w_button)/2f;
		bmp_buttons[BUTTON_PRACTICE] = Util.loadResizedBitmap(Kernel.instance.resources, GameData.instance.drawable_menu_button_practice, w_button);
		float h = bmp_buttons[BUTTON_PRACTICE].getHeight();
		buttons[BUTTON_PRACTICE] = new RectF(left_title, y_button, left_title +w_button, y_button + h);
		bmp_buttons[BUTTON_GAME] = Util.loadResizedBitmap(Kernel.instance.resources, GameData.instance.drawable_menu_button_game, w_button);
		// Aligned to the title's right edge, just as the practice button is aligned to its left
		// edge.
		buttons[BUTTON_GAME] = new RectF(title.right-w_button, y_button, title.right, y_button+h);
		System.out.println("LOAD RES:"+y_button);
	}
	@Override
	public void refresh(){
		int height = Kernel.instance.height_noad;		
		// TITLE
		float w_title = bmp_title.getWidth();
		float h_title = bmp_title.getHeight();
		float top_title = height*0.05f;
		float left_title = (width - w_title)/2;

		// BUTTONS
		float w_button = w_title*0.45f;
		float bottom_title = top_title + h_title;
		float y_button = (Kernel.instance.height_noad+bottom_title-w_button)/2f;
		float h = bmp_buttons[BUTTON_PRACTICE].getHeight();
		buttons[BUTTON_PRACTICE] = new RectF(left_title, y_button, left_title +w_button, y_button + h);
		buttons[BUTTON_GAME] = new RectF(title.right-w_button, y_button, title.right, y_button+h);
		System.out.println("REFRES RES:"+y_button);
	}

	Bitmap bmp_title;
	RectF[] buttons;
	Bitmap[] bmp_buttons;

	Paint paintButtonBackground;

	@Override
	public void doPaint(Canvas c) {
		background.draw(c, 0, 0);	
		c.drawBitmap(bmp_title, title.left, title.top, paint);

		// IF USING PAD, USE YELLOW BACKGROUND FOR THE OPTION SELECTED
		try{
			if(usingPad){
				paintButtonBackground.setColor(0xFFFFFF00);
				paintButtonBackground.setStyle(Paint.Style.FILL_AND_STROKE);
				// Paints a yellow rectangle reaching 50 px past each side of the selected button
				// behind it.
				float xback = buttons[option].left-50;
				float yback = buttons[option].top-50;
				float rback = buttons[option].right+50;
				float bback = buttons[option].bottom+50;
				c.drawRect(xback, yback, rback, bback, paintButtonBackground);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// The filter keeps each colour and adds full blue, which tints the pressed button.
		paint.setColorFilter(touched_button==BUTTON_PRACTICE?button_filter:null);
		c.drawBitmap(bmp_buttons[BUTTON_PRACTICE], buttons[BUTTON_PRACTICE].left, buttons[BUTTON_PRACTICE].top, paint);
		paint.setColorFilter(touched_button==BUTTON_GAME?button_filter:null);
		c.drawBitmap(bmp_buttons[BUTTON_GAME], buttons[BUTTON_GAME].left, buttons[BUTTON_GAME].top, paint);
	}

	public static final byte BUTTON_PRACTICE = 0;
	public static final byte BUTTON_GAME     = 1;


	public int getButtonAt(float x, float y){
		for(int i=BUTTONS-1;i>=0;--i){
			if(touchesRectF(buttons[i],x,y))return i;
		}
		return -1;
	}

	private boolean touchesRectF(RectF r, float x, float y){
		return r!=null&&x>r.left&&x<r.right&&y>r.top&&y<r.bottom;

	}

	@Override
	public void touchesBeganAtPoint(float x, float y) {
		// Touch-down arms a button, or sets -1 when no button is hit; a later move off that button
		// disarms it.
		touched_button = getButtonAt(x, y);
		System.out.println(touched_button);
	}
	@Override
	public void touchesMovedAtPoint(float x, float y) {
		int b = getButtonAt(x, y);
		if (b!=touched_button)
			touched_button = -1;
	}
	@Override
	public void touchesEndedAtPoint(float x, float y) {
		int b = getButtonAt(x, y);
		// A click needs the release on the armed button; the arm is always cleared afterwards.
		if (b==touched_button&&b>=0)
			clickButton(touched_button);
		touched_button = -1;
	}
	boolean dialogShown = false;

	public void clickButton(int index){
		switch(index){

		case BUTTON_PRACTICE:
			Kernel.instance.setScene(new PracticeScene());
			break;
		case BUTTON_GAME:
			Kernel.instance.setScene(new GameScene());
			break;

		}

	}

	Paint paint;

	// PAD
	byte option;

	@Override
	public boolean keyFire() {
		// The first pad key only shows the highlight; option starts at 0, the practice button.
		if(!usingPad){
			usingPad = true;
			return false;
		}else{
			clickButton(option);
		}
		return true;
	}

	@Override
	public boolean keyLeft() {
		if(!usingPad){
			usingPad = true;
			return false;
		}else{
			changeOption();
		}
		return true;
	}

	@Override
	public boolean keyRight() {
		if(!usingPad){
			usingPad = true;
			return false;
		}else{
			changeOption();
		}
		return true;
	}
	/**
	 * With two buttons, left and right both toggle the selection.
	 */
	public void changeOption(){
		if (option==BUTTON_PRACTICE) option=BUTTON_GAME;else option=BUTTON_PRACTICE;
	}

	@Override
	public boolean back() {
		// EXIT
		Kernel.instance.exit();
		return true;
	}
}
