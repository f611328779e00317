/*
 * Runs the quiz: an animal name is shown and spoken, and the player picks its picture from a 2×2
 * grid by touch or by pad. `state` drives everything. A loader thread moves it from loading to
 * loaded, and `doActions` then calls `nextWord`. `nextWord` picks the question and loads the
 * pictures on another thread before the quiz opens. A touch or fire key gives a right or wrong
 * answer, and two seconds later `doActions` starts the next word. `load` and `unload` build and
 * free the layout and bitmaps; `refresh` redoes them while keeping sounds and clues.
 */
package com.fenvotor.android.animals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import com.meltavia.ads.mediation.admob.MediationLayer;
import com.fenvotor.android.kernel.BitmapButton;
import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Scene;
import com.fenvotor.android.kernel.SoundManager;
import com.fenvotor.android.kernel.TileBackground;
import com.fenvotor.android.kernel.Util;

import java.util.Random;

public class GameScene extends Scene{
	final int COLS = 2;
	final int ROWS = 2;

	Bitmap[] bitmaps;
	TileBackground background;	
	Random rand;
	/**
	 * Written by the loader and picture threads as well as by touch and key handlers. `doActions`
	 * and `doPaint` read it every frame to decide what to do and draw.
	 */
	byte state;
	final byte ST_LOADING = 0;
	final byte ST_LOADED   = 1;
	final byte ST_NEXT     = 2;
	final byte ST_QUESTION = 3;
	final byte ST_QUIZ     = 4;
	final byte ST_ANSWER_OK       = 5;
	final byte ST_ANSWER_KO       = 6;
	

	int quest, nClues, w_area, x_area, y_area, y_title, x_title;
	int prev_quest;
	RectF[] rAnimals, rBorders;
	float margin;
	int[] clues;
	int cx, cy, w_picture;
	Paint paint_pressed, paint_button;
	Bitmap clock;
	long time_state;
	Bitmap[] signs;
	int answer;
	int score;

	BitmapButton back_button;
	BitmapButton pressed_button;
	ColorFilter button_filter;

	public GameScene(){
		super();
		paint = new Paint();
		button_filter = new LightingColorFilter(0xFFFFFFFF, 0xFF0000FF);
		rand = new Random();
		paint_pressed = new Paint();
		paint_pressed.setAlpha(25);
		paint_pressed.setShadowLayer(0.5f, 3, 3, 0x4F090909);  
		paint_button = new Paint();
		paint_button.setAntiAlias(true);
		showAd = true;

	}

	@Override
	public void load(){
		super.load();
		
		usingPad = false;
		// Must equal COLS*ROWS, because the grid loop below fills exactly one rectangle per clue.
		nClues = 4;
		
		// On a refresh the arrays survive, so the current clues can be shown again.
		if(!keepSounds){
			bitmaps = new Bitmap[nClues];
			clues   = new int[nClues];
		}		
		
		// Example: width 1000, height 1600, height_noad 1500. Then w_area is 900 and text_size is
		// 80, since portrait uses 5% of height. The clamp does not apply because 900 < 1420. So
		// x_area is 50 and y_area is (1500-80-900)/2+80 = 340.
		w_area  = (int) (Kernel.instance.width * 0.9f);
		int text_size = (int) (Kernel.instance.width<Kernel.instance.height?height*0.05f:height*0.1f);
		// Keeps the square area plus the title row inside the height left free by the ad; in
		// landscape the height is the limit.
		if(w_area>Kernel.instance.height_noad-text_size)w_area = (int) ((Kernel.instance.height_noad-text_size)*0.9f);
		x_area  = (Kernel.instance.width-w_area)/2;
		y_area  = (Kernel.instance.height_noad-text_size-w_area)/2+text_size;
		cx = x_area + w_area/2;
		cy = y_area + w_area/2;

		if (back_button==null	) back_button			 = new BitmapButton("back.png", (int) (w_area*0.15f));
		back_button.setPosition(4, 4);
		clock = Util.loadResizedBitmap(Kernel.instance.resources, GameData.instance.drawable_clock, w_area*0.6f);
		
		w_picture = (int) ( (w_area / 2) * 0.9f);		
		// The gap between the two columns. With w_area 900, w_picture is 405 and the gap is
		// 900-810 = 90, so the right picture ends at x_area+w_area.
		int s_picture = (w_area - w_picture*COLS)/(COLS-1);
		
		rAnimals = new RectF[nClues];
		rBorders = new RectF[nClues];
		int index = 0;
		int x = x_area;
		int y = y_area;
		// The border extends 40% of the gap beyond each picture (36 px in the example), so
		// neighbouring borders never overlap. `s_picture` then becomes the step from one cell to
		// the next (495).
		margin = s_picture*0.4f;
		s_picture += w_picture; 
		for (int r=0; r<ROWS; r++) {
			for (int c=0; c<COLS; c++) {
				rAnimals[index] = new RectF(x,  y, x+w_picture, y+w_picture);
				rBorders[index++] = new RectF(x-margin,  y-margin, x+w_picture+margin, y+w_picture+margin);
				x += s_picture;
			}
			x = x_area;
			y += s_picture;
		}	
		y_title = text_size;
		x_title = Kernel.instance.width/2;
		paint_word = new Paint();
		paint_word.setColor(0xFF000000);
		paint_word.setStrokeWidth(4);
		paint_word.setStyle(Paint.Style.FILL);
		paint_word.setTextAlign(Paint.Align.CENTER);
		paint_word.setTextSize(text_size);
		paint_word.setAntiAlias(true);
		paint_word.setShadowLayer(0.5f, 5, 5, 0x40090909);  

		int w_sign = (int) (w_area*0.8f);
		signs = new Bitmap[3];
		signs[0] = Util.loadResizedBitmap(Kernel.instance.resources, GameData.instance.drawable_sign_0, w_sign);
		signs[1] = Util.loadResizedBitmap(Kernel.instance.resources, GameData.instance.drawable_sign_1, w_sign);
		signs[2] = Util.loadResizedBitmap(Kernel.instance.resources, GameData.instance.drawable_sign_2, w_sign);
		
		background  = TileBackground.getInstanceRefreshed("tile.png", Kernel.instance.width, Kernel.instance.height);
		// Lets any animal be the first question.
		prev_quest = -1;
		// Sounds load off the UI thread while the clock is drawn. ST_LOADED makes `doActions`
		// start the first word.
		if(!keepSounds){
			state = ST_LOADING;
			Thread loader_thread = new Thread(){
				@Override
				public void run() {						
					initSounds();
					state = ST_LOADED; 
				}
			};
			loader_thread.start();
		}else{
			// Refresh path: `state` is left as it was, and the pictures for the current clues are
			// reloaded right away because `unload` recycled them.
			for(int i=nClues-1;i>=0;--i){
				bitmaps[i] = Util.loadResizedBitmap(Kernel.instance.resources, GameData.instance.drawable_animal_0+clues[i], w_picture, w_picture);
			}
		}
	}


	@Override
	public void unload(){
		super.unload();
		// Sounds are released only on a real unload; `refresh` keeps them so the game does not
		// have to wait for them again.
		if(!keepSounds){
			SoundManager.getInstance().unloadSounds();
		}
		for(int i=nClues-1;i>=0;--i){
			if(bitmaps[i]!=null) bitmaps[i].recycle();
			bitmaps[i]=null;
		}
		for(int i=signs.length-1;i>=0;--i){
			if(signs[i]!=null)signs[i].recycle();
			signs[i]=null;
		}
		clock.recycle();
		clock=null;
		
		System.gc();
	}
	
	boolean keepSounds = false;
	@Override
	public void refresh() {
		
		// The flag makes `unload` and `load` skip the sound and array work. It is reset so that a
		// later real load starts fresh.
		keepSounds = true;
		unload();
		load();
		keepSounds = false;
	}

	public void initSounds() {  // LOAD SOUNDS
		// Sound slots are laid out as: animal sounds at 0..ANIMALS-1, seven right-answer sounds
		// next, then two wrong-answer sounds. With ANIMALS 20 the array has 29 entries, right
		// answers are at 20..26 and wrong answers at 27..28; `playYes`, `playNo` and
		// `playSound(quest)` index into this order.
		int[] sounds = new int[GameData.ANIMALS+9];
		for(int i=GameData.ANIMALS-1;i>=0;--i){                                     // SOUNDS ANIMALS
			sounds[i]=GameData.animal_sound_0+i;
		}
		int j = GameData.ANIMALS;
		for(int i=0;i<7;i++,j++){                                                   // RIGHT ANSWER SOUNDS
			sounds[j] = GameData.instance.audio_yes+i;                        
		}
		for(int i=0;i<2;i++,j++){                                                   // WRONG ANSWER SOUNDS
			sounds[j] = GameData.instance.audio_no+i;                        
		}
		SoundManager.getInstance().initSounds(Kernel.instance.activity, sounds);
	}

	@Override
	public boolean back() {
		// Leaves for the menu only while a question is up. The interstitial is shown on every back
		// press when ADS is set.
		if ((state==ST_QUESTION|| state==ST_QUIZ)){
			Kernel.instance.setScene(MenuScene.instance);
		}
		// INTERSTITIAL
		if(GameData.ADS){MediationLayer.showInterstitial();}
		return true;
	}

	public void playNo() {
		int what = rand.nextInt(2);
		// Offset 7 skips the seven right-answer slots.
		SoundManager.playSound(GameData.ANIMALS+7+what);
	}

	public void playYes() {
		int what = rand.nextInt(7);
		SoundManager.playSound(GameData.ANIMALS+what);
	}

	public void initSound(int index) {
		// Replaces the whole loaded set with one animal sound, so afterwards that sound is at slot
		// 0.
		SoundManager.getInstance().unloadSounds();
		int[] sounds = new int[1];
		sounds[0] = GameData.animal_sound_0+index;
		SoundManager.getInstance().initSounds(Kernel.instance.activity, sounds);

	}

	public void nextWord() {

		state = ST_NEXT;
		// Never repeats the previous animal twice in a row. This needs ANIMALS of at least 2, or
		// the loop never ends.
		do{
			quest = rand.nextInt(GameData.ANIMALS);
		}while(quest==prev_quest);
		// CHOOSE CLUES
		boolean hasQuest = false;
		// Fills the clues from last to first, and each clue is redrawn until it differs from those
		// already chosen. This needs ANIMALS of at least nClues.
		for(int i=nClues-1;i>=0;--i){
			boolean clue_ok = false;
			while(!clue_ok){
				clue_ok = true;
				clues[i]= rand.nextInt(GameData.ANIMALS);
				for(int c=nClues-1;c>i;--c){
					if (clues[i]==clues[c]){
						clue_ok = false;
						break;
					}
				}
			}
			if (clues[i]==quest)hasQuest=true;
		}
		// The overwritten slot held a different animal and the other clues all differ from quest,
		// so the four clues stay distinct.
		if(!hasQuest){
			clues[rand.nextInt(nClues)]=quest; // CHANGE A RANDOM CLUE BY QUEST
		}
		state = ST_QUESTION;
		SoundManager.playSound(quest); // PLAY THIS WORD
		// Pictures load here while the question sign shows. The thread waits so the question stays
		// up at least two seconds in total: a 500 ms load sleeps 1500 ms more.
		Thread pics_thread = new Thread(){
			@Override
			public void run() {				
				long time = System.currentTimeMillis();
				for(int i=nClues-1;i>=0;--i){
					bitmaps[i] = Util.loadResizedBitmap(Kernel.instance.resources, GameData.instance.drawable_animal_0+clues[i], w_picture, w_picture);
				}
				long dt = System.currentTimeMillis()-time;
				if (dt<2000){
					try {
						Thread.sleep(2000-dt);
					} catch (Exception e) {}
				}
				state = ST_QUIZ; 
			}
		};
		pics_thread.start();
		// Remembered so that the next call avoids this animal.
		prev_quest = quest;
	}



	@Override
	public void doActions(){
		switch(state){
		case ST_LOADED:
			nextWord();
			break;	
		case ST_ANSWER_OK:
			// The right or wrong sign stays for two seconds, counted from the time_state set when
			// the answer was given.
			if(System.currentTimeMillis()-time_state>2000){
				nextWord();
			}
			break;
		case ST_ANSWER_KO:
			if(System.currentTimeMillis()-time_state>2000){
				nextWord();
			}
			break;
		}
	}
	int keyboardSelected;
	int keyboardCol;
	int keyboardRow;
	boolean usingPad;

	@Override
	public void doPaint(Canvas canvas) {
		super.doPaint(canvas);
		background.draw(canvas, 0, 0);
		switch(state){
		case ST_LOADING:
			canvas.drawBitmap(clock, cx-clock.getWidth()/2, cy-clock.getHeight()/2, paint);
			break;	
		case ST_QUESTION:
			back_button.draw(canvas, pressed_button==back_button?paint_pressed:paint_button);
			drawAnimal(canvas);
			canvas.drawBitmap(signs[0], cx-signs[0].getWidth()/2, cy-signs[0].getHeight()/2, paint);
			break;	
		case ST_QUIZ:			
			back_button.draw(canvas, pressed_button==back_button?paint_pressed:paint_button);
			drawAnimal(canvas);
			for(int i=nClues-1;i>=0;--i){
				RectF r = rBorders[i];
				// The yellow border marks the selected cell only in pad mode.
				if(usingPad){
					if(keyboardSelected==i){
						paint.setColor(0xFFFFFF00);
					}else{
						paint.setColor(0xFFFFFFFF);
					}
				}else{
					paint.setColor(0xFFFFFFFF);
				}
				paint.setStyle(Paint.Style.FILL);					
				paint.setShadowLayer(2.5f, 4, 4, 0x40040404);  
				canvas.drawRoundRect(r,margin, margin, paint);
				// Clears the shadow so the outline and the picture are drawn without it.
				paint.setShadowLayer(0, 0, 0, 0);  

				paint.setColor(0xFF060606);
				paint.setStyle(Paint.Style.STROKE);					
				canvas.drawRoundRect(r,margin, margin, paint);
				r = rAnimals[i];
				canvas.drawBitmap(bitmaps[i], r.left, r.top, paint);
			}
			break;	
		case ST_ANSWER_OK:
			canvas.drawBitmap(signs[1], cx-signs[1].getWidth()/2, cy-signs[1].getHeight()/2, paint);
			break;
		case ST_ANSWER_KO:
			canvas.drawBitmap(signs[2], cx-signs[2].getWidth()/2, cy-signs[2].getHeight()/2, paint);
			break;
		}		
	}
	Paint paint_word;

	public void drawAnimal(Canvas canvas) {
		// The text is drawn twice at the same spot: a black stroke, then a yellow fill, which
		// gives an outlined title.
		paint_word.setColor(0xFF000000);
		paint_word.setStyle(Paint.Style.STROKE);
		canvas.drawText(GameData.instance.tx_animals[quest],x_title, y_title, paint_word);
		paint_word.setColor(0xFFFFCC00);
		paint_word.setStyle(Paint.Style.FILL);
		canvas.drawText(GameData.instance.tx_animals[quest],x_title, y_title, paint_word);
	}
	Paint paint;


	public int getAnswerAt(float x, float y) {
		// Hit test against the borders, margins included; returns the cell index or -1 if no cell
		// is hit.
		for(int i=nClues-1;i>=0;--i){
			if(Util.touchesRectF(rBorders[i], x, y))return i;
		}
		return -1;
	}
	boolean touched;

	@Override
	public void asyncTouchesBeganAtPoint(float pt_x, float pt_y) {	
		try{
			touched = true;
			if (state==ST_QUIZ){
				// The answer is taken on touch-down, and only during ST_QUIZ; touches in other
				// states only affect the back button.
				answer = getAnswerAt(pt_x, pt_y);
				if(answer>=0){
					if(clues[answer]==quest){
						time_state = System.currentTimeMillis();
						playYes();
						state = ST_ANSWER_OK;
					}else{
						time_state = System.currentTimeMillis();
						playNo();
						state = ST_ANSWER_KO;
					}					
				}	
			}
			// Remembers the back button so it draws pressed, and `asyncTouchesEndedAtPoint` fires
			// only if the release is on it too.
			pressed_button = null;			
			if(back_button.isTouchedByPoint(pt_x, pt_y))     pressed_button = back_button;
		} catch (Exception e) {}
	}
	@Override
	public void asyncTouchesMovedAtPoint(float pt_x, float pt_y) {	
		try{
			if(!back_button.isTouchedByPoint(pt_x, pt_y)){ pressed_button = null;}
		} catch (Exception e) {}
	}

	@Override
	public void asyncTouchesEndedAtPoint(float pt_x, float pt_y) {	
		try{
			// Back fires only when the touch both started and ended on the button.
			if (back_button.isTouchedByPoint(pt_x, pt_y) && pressed_button==back_button) back();
			pressed_button = null;
		} catch (Exception e) {}  
	}

	@Override
	public boolean keyFire() {
		// The first key only switches to pad mode, so no answer is given before the selection is
		// visible.
		if(!usingPad){
			usingPad = true;
			return false;
		}else{
			if (state==ST_QUIZ){
				// Row-major index as in the grid built by `load`: col 1, row 1 gives 3, the
				// bottom-right cell.
				answer = keyboardCol+keyboardRow*COLS;
				if(answer>=0){
					if(clues[answer]==quest){
						time_state = System.currentTimeMillis();
						playYes();
						state = ST_ANSWER_OK;
					}else{
						time_state = System.currentTimeMillis();
						playNo();
						state = ST_ANSWER_KO;
					}					
				}	
			}
		}
		return true;
	}

	@Override
	public boolean keyLeft() {
		if(!usingPad){
			usingPad = true;
			return false;
		}else{
			// With only two columns, left and right both toggle between them.
			if (keyboardCol==0) keyboardCol = 1;
			else keyboardCol = 0;
			keyboardSelected = keyboardCol+keyboardRow*COLS;
		}
		return true;
	}

	@Override
	public boolean keyRight() {
		if(!usingPad){
			usingPad = true;
			return false;
		}else{
			if (keyboardCol==0) keyboardCol = 1;
			else keyboardCol = 0;
			keyboardSelected = keyboardCol+keyboardRow*COLS;
		}
		return true;
	}

	@Override
	public boolean keyUp() {
		if(!usingPad){
			usingPad = true;
			return false;
		}else{
			// With only two rows, up and down both toggle between them.
			if (keyboardRow==0) keyboardRow = 1;
			else keyboardRow = 0;
			keyboardSelected = keyboardCol+keyboardRow*COLS;
		}
		return true;
	}

	@Override
	public boolean keyDown() {
		if(!usingPad){
			usingPad = true;
			return false;
		}else{
			if (keyboardRow==0) keyboardRow = 1;
			else keyboardRow = 0;
			keyboardSelected = keyboardCol+keyboardRow*COLS;
		}
		return true;
	}

}
