/*
 * Shows the animal pictures as a horizontal strip that the player scrolls by dragging or with the
 * left and right keys. Touches and keys set target_x, doActions() eases offset_x toward it, and
 * the picture nearest offset_x becomes `selected`, whose sound is loaded. Bitmaps are loaded off
 * the UI thread: painting code writes LOAD or UNLOAD into bmp_state, and the run() loop does the
 * work and writes LOADED or EMPTY back. load() starts that thread, and unload() stops and joins it
 * before freeing the bitmaps.
 */
package com.fenvotor.android.animals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.meltavia.ads.mediation.admob.MediationLayer;
import com.fenvotor.android.kernel.BitmapButton;
import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Scene;
import com.fenvotor.android.kernel.SoundManager;
import com.fenvotor.android.kernel.TileBackground;
import com.fenvotor.android.kernel.Util;

public class PracticeScene extends Scene implements Runnable {
  /**
   * The worker moves LOAD to LOADED and UNLOAD to EMPTY; only the painting and loading code moves
   * slots into LOAD or UNLOAD.
   */
  public static final byte BMP_EMPTY = 0;
  public static final byte BMP_LOAD  = 1;
  public static final byte BMP_LOADED= 2;
  public static final byte BMP_UNLOAD= 3;
    
  TileBackground background;
  Bitmap [] bitmaps;
  byte [] bmp_state;
  
  int currentLevel;
  float prev_x;
  int pressed_x, pressed_y, pressed_level;
  boolean touched;
    
  float speed_x;
  /**
   * offset_x is the scroll position in pixels, and slot i is centred when offset_x equals
   * i*sPictures.
   */
  int offset_x, max_offset, target_x;
  
  int selected = 0, prev_selected= 0;
    
  int x_title, y_title_1, border, xPicture, yPicture;
  int wPicture, sPictures; 
  RectF rect = new RectF();
  
  Thread thread;

  Paint p = new Paint();
  Paint paint_word = new Paint(); 
  
  /**
   * It is volatile so the worker loop sees the stop request written by unload() on another thread.
   */
  volatile boolean bExitScene;
  
  Paint paint_pressed;
  
  // back button
  BitmapButton pressed_button;
  BitmapButton back_button ;
  Paint paint_button;

  boolean dragged;

  public PracticeScene() {
    super();
    setBackgroundColor(0xFFFFFF00);
    
    paint_pressed = new Paint();
    paint_pressed.setAlpha(25);
    paint_pressed.setShadowLayer(0.5f, 3.0f, 3.0f, 0x4F090909); 
        
    showAd = true;   
        
    paint_button = new Paint();
    paint_button.setAntiAlias(true);
    
    p.setAntiAlias(true);
  }
  
  @Override
  public void load() {
    super.load();
    
    // load tile background
    background = TileBackground.getInstanceRefreshed("tile.png", Kernel.instance.width, Kernel.instance.height);
    
    // initialize
    bitmaps = new Bitmap[GameData.ANIMALS]; 
    bmp_state = new byte[GameData.ANIMALS];
    
    // scale
    if (Kernel.instance.width <= Kernel.instance.height_noad) wPicture=(int)(0.6f*Kernel.instance.width); 
    else wPicture=(int)(0.6f* Kernel.instance.height_noad);
    
    // back button
    if (back_button == null) back_button = new BitmapButton("back.png", (int)(wPicture*0.3f));
    back_button.setPosition(4,4);

    int h_button = back_button.bitmap.getHeight();

    // setup components
    x_title = Kernel.instance.width/2;
    
    border =(int)( wPicture*0.08f);
    // The slot pitch is the picture plus four borders: with a 432 px picture the border is 34 and
    // the pitch is 568.
    sPictures = wPicture + border*4;
    
    final int h_area = Kernel.instance.height-MediationLayer.getBannerHeight()-h_button;
    
    xPicture = (Kernel.instance.width - wPicture)/2;
    // This centres the picture vertically in the space left below the back button and above the
    // banner.
    yPicture = h_button + (h_area - wPicture)/2;
    final int text_size = wPicture/8;
    y_title_1 = h_button+(yPicture-h_button)/2;
    
    // With 10 animals and a 568 px pitch, this gives 5679.
    max_offset = GameData.ANIMALS*sPictures -1;
    
    bmp_state[selected] = BMP_LOAD;
    // Marks the selected picture and up to two neighbours on each side for loading, clamped to the
    // array; selected 0 queues 0 to 2.
    int prev = selected-2 < 0?0:selected-2;
    int next = selected+2 >= GameData.ANIMALS?GameData.ANIMALS-1:selected+2;
    for (int i=prev; i<=next; i++) {
      bmp_state[i] = BMP_LOAD;
    }
    paint_word = new Paint();
    paint_word.setColor(0xFF000000);
    paint_word.setStrokeWidth(4);
    paint_word.setStyle(Paint.Style.FILL);
    paint_word.setTextAlign(Paint.Align.CENTER);
    paint_word.setTextSize(text_size);
    paint_word.setAntiAlias(true);
    paint_word.setShadowLayer(0.5f, 5.0f, 5.0f, 0x40090909);
    background = TileBackground.getInstance("tile.png", Kernel.instance.width, Kernel.instance.height);
    
    // The scroll position is restored from `selected` as it stands, and `selected` is then set to
    // 0; doActions() derives it again from offset_x. Setting prev_selected to -1 forces
    // initSound() to load.
    offset_x = target_x = selected*sPictures;
    prev_selected = -1;
    selected = 0;
    initSound(selected);
  
    bExitScene = false;
    thread = new Thread(this);
    thread.start();
  }
  
  public void initSounds() {
    int [] sounds = new int[GameData.ANIMALS];
    
    // Assumes the sound ids for the animals are consecutive from animal_sound_0.
    for (int i=GameData.ANIMALS-1; i>=0; i--) {
      sounds[i] = GameData.animal_sound_0+i;
    }
    SoundManager.getInstance().initSounds(Kernel.instance.activity, sounds);
  }
  
  public void initSound(int index) {
    // Reloading happens only when the index changes; the sound set is replaced by this one sound,
    // so playSound(0) plays the selected animal.
    if (index != prev_selected) {
      SoundManager.getInstance().unloadSounds();
      int [] sounds = new int[1];
      sounds[0] = GameData.animal_sound_0+index;
      SoundManager.getInstance().initSounds(Kernel.instance.activity, sounds);
    }
    
    prev_selected = index;
  }

  @Override
  public void unload() {
    // Setting this flag makes the loader thread leave its loop; the bitmaps are freed once it has.
    bExitScene = true;
    // Joining before recycling keeps the worker from touching freed bitmaps; an interruption
    // simply ends the wait.
    try { thread.join(); } catch (InterruptedException e) {}
    if (bitmaps != null) {
      for(int i=bitmaps.length-1; i >= 0; i--) {
        if (bitmaps[i] != null) {
          bitmaps[i].recycle();
        } 
        bitmaps[i] = null;
      }
    }
    bitmaps = null;
    bmp_state = null;
    pressed_button= null;
    super.unload();
  }

  @Override
  public void onChangedViewDimensions(int width, int height) {
  }

  @Override
  public void doActions() {
    // update offset_x
    if (!touched) {
      // Each step covers 30% of the remaining gap, so target 568 from 0 goes to 170, then 289.
      // Because the compound assignment truncates, a gap of 3 px or less toward a higher target no
      // longer moves.
      float inc = 0.3f*(target_x - offset_x);
      offset_x += inc;
    }
    
    // check offset_x
    if (offset_x < 0) target_x = 0; 
    if (offset_x > max_offset) target_x = max_offset;
    
    // Rounds to the nearest slot: offset 300 with pitch 568 gives (300+284)/568 = 1.
    selected = (offset_x + sPictures/2)/ sPictures;
    if (selected < 0) selected = 0; if (selected >= GameData.ANIMALS) selected = GameData.ANIMALS-1;
    if (selected != prev_selected) initSound(selected);
  }

  @Override
  public void doPaint(Canvas graphics) {
    super.doPaint(graphics);
    
    // draw background
    background.draw(graphics, 0, 0);
    
    // Only the selected picture and its two direct neighbours are drawn, each shifted left by the
    // scroll offset.
    if (selected > 0) drawLevel(graphics, selected-1, xPicture + sPictures*(selected-1) - offset_x, yPicture, p);
    drawLevel(graphics, selected, xPicture + sPictures*selected - offset_x, yPicture,  p);
    if (selected+1 < GameData.ANIMALS) drawLevel(graphics, selected+1, xPicture + sPictures*(selected+1) - offset_x, yPicture, p);
    
    // While easing toward a lower offset, the picture two slots right is queued for release and
    // the one two slots left, if empty, for loading.
    if (target_x < offset_x) {
      if (selected+2 < GameData.ANIMALS && bmp_state[selected+2] == BMP_LOADED) bmp_state[selected+2] = BMP_UNLOAD;
      if (selected-2 >= 0 && bmp_state[selected-2] == BMP_EMPTY) bmp_state[selected-2] = BMP_LOAD;
    }
    else if (target_x > offset_x) {
      if (selected+2 < GameData.ANIMALS && bmp_state[selected+2] == BMP_EMPTY) bmp_state[selected+2] = BMP_LOAD;
      // The picture two slots left is marked for release whatever its state, and run() turns that
      // into EMPTY.
      if (selected-2 >= 0) bmp_state[selected-2] = BMP_UNLOAD;
    }

    // draw title
    paint_word.setColor(0xFF000000);
    // The title is drawn twice at the same spot: a black stroke outline first, then a yellow fill
    // on top of it.
    paint_word.setStyle(Paint.Style.STROKE);
    graphics.drawText(GameData.instance.tx_animals[selected], x_title, y_title_1, paint_word);

    paint_word.setColor(0xFFFFCC00);
    paint_word.setStyle(Paint.Style.FILL);
    graphics.drawText(GameData.instance.tx_animals[selected], x_title, y_title_1, paint_word);
    
    // The back button is drawn with the faint paint while it is the pressed button.
    back_button.draw(graphics, (pressed_button == back_button)?paint_pressed:paint_button);
  }
  
  public void drawLevel(Canvas graphics, int i, int x, int y, Paint p) {
    // A picture that is not loaded is only queued for loading and draws nothing this frame. A
    // loaded picture gets a white rounded frame with a shadow and a dark outline, one border wider
    // than the picture on each side.
    if (bmp_state[i] != BMP_LOADED) {
      bmp_state[i] = BMP_LOAD;
    }
    else if (bitmaps[i] != null){
      p.setColor(0xFFFFFFFF);
      p.setStyle(Paint.Style.FILL);
      p.setShadowLayer(2.5f, 4.0f, 4.0f, 0x40040404);    
      rect.set(x-border, y-border, wPicture + x + border, wPicture + y + border);
      graphics.drawRoundRect(rect, border, border, p);
      // The shadow is cleared because p is shared and the outline stroke must not cast one.
      p.setShadowLayer(0,0,0,0);
      
      p.setColor(0xFF060606);
      p.setStyle(Paint.Style.STROKE);
      graphics.drawRoundRect(rect, border, border, p);
      graphics.drawBitmap(bitmaps[i], x, y, null);
    }
  }
  
  @Override
  public boolean back() {
    Kernel.instance.setScene(MenuScene.instance);
    if (GameData.ADS) MediationLayer.showInterstitial();
    return true;
  }
  
  @Override
  public void asyncTouchesBeganAtPoint(float x, float y) {
    try {
      touched = true;
      prev_x = x;
      pressed_x = (int)x;
      pressed_y = (int)y;
      // The picture under the finger is remembered so the release can check it is still on the
      // same one.
      pressed_level = getLevelAt(x,y); 
      pressed_button = null;
      
      if (back_button.isTouchedByPoint(x, y)) pressed_button = back_button;      
      dragged = false;
    }
    catch (Exception xx) { }
  }

  @Override
  public void asyncTouchesMovedAtPoint(float x, float y) {
      try {
      speed_x = x - prev_x;

      // The offset moves opposite to the finger, so dragging right lowers offset_x and the strip
      // follows the finger.
      offset_x -= speed_x;
            
      prev_x = x;
      
      // detect dragging
      final float dif = x-pressed_x;
      // Moving more than 15 px horizontally from the press point counts as a drag, and a drag
      // suppresses the tap sound on release.
      if (dif < -15 || dif > 15) dragged = true;

      // update button pressed state
      if(!back_button.isTouchedByPoint(x,y)) pressed_button = null;
    }
    catch (Exception xx) { }
  }

  @Override
  public void asyncTouchesEndedAtPoint(float x, float y) {
    try {
      touched = false;
      target_x = offset_x;
      // Snaps to the slot nearest the offset from before the last move: offset 600 and speed -40
      // give (640+284)/568 = 1, so the target becomes 568.
      int oldLevel = (int)((offset_x - speed_x + sPictures/2)/ sPictures);
      if (oldLevel < 0) oldLevel =0; if (oldLevel >= GameData.ANIMALS) oldLevel = GameData.ANIMALS-1;
      target_x = sPictures*oldLevel;
      
      // check if pressed an animal
      if (!dragged && pressed_level >= 0 && pressed_level == getLevelAt(x,y) ) {
        // select a picture
        SoundManager.playSound(0); 
      }
      // check if pressed
      if (back_button.isTouchedByPoint(x, y) && pressed_button == back_button) back();
      pressed_button = null;
    }
    catch (Exception xx) { }
  }
  
  /**
   * Maps a screen point to a picture index, or returns -1 in the gaps or outside the picture band.
   * With xPicture 144, offset 0 and pitch 568, x = 300 gives dx 156 and index 0, while x = 700
   * gives dx 556, a gap.
   */
  public int getLevelAt(float x, float y) {
    if (y > yPicture && y < yPicture + wPicture) { 
      final int l = (int)(x-xPicture+offset_x)/sPictures;
      if (l>=0 && l<GameData.ANIMALS) {
        final int dx = (int)(x-xPicture + offset_x ) % sPictures;
        if (dx > 0 && dx < wPicture) return l;
      }
    }
    return -1;
  }

  @Override
  public void run() {
    // The loop polls every 50 ms and scans every slot; exceptions are swallowed so the loop keeps
    // running until bExitScene is set.
    while (!bExitScene) {
      try {
        for (int i=0; i<GameData.ANIMALS; i++) {
          switch (bmp_state[i]) {
          case BMP_LOAD:
            // Loads a square wPicture-sized bitmap from consecutive drawable ids, into the array
            // that doPaint() reads.
            bitmaps[i] = Util.loadResizedBitmap(Kernel.instance.resources, 
                GameData.instance.drawable_animal_0+i, wPicture, wPicture);
            bmp_state[i] = BMP_LOADED;
            break;
          case BMP_UNLOAD:
            if (bitmaps[i] != null) {
              bitmaps[i].recycle();
              bitmaps[i] = null;
            }
            bmp_state[i] = BMP_EMPTY;
            break;
          case BMP_EMPTY:
            break;  
          case BMP_LOADED: 
            break;
          }
        }
        Thread.sleep(50);
      } catch (Exception e) {}
    }
  }

  @Override
  public boolean keyFire() {
    // select a picture
    SoundManager.playSound(0);
    return true;
  }

  @Override
  public boolean keyLeft() {
    // move left
    target_x -= sPictures;
    // Clamped at the first slot; keyRight() clamps at the offset of the last slot.
    if (target_x < 0) target_x = 0;
    return true;
  }
  
  @Override
  public boolean keyRight() {
    // move right
    target_x += sPictures;
    final int maxX = sPictures*(GameData.ANIMALS-1);
    if (target_x > maxX) target_x = maxX;
    return true;
  }
}
