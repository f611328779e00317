/*
 * Shows a full-screen request on a tiled paper background, with wrapped message text above two
 * side-by-side buttons. load() builds everything that doPaint() reads: the background bitmap, the
 * text lines and sizes, and the button rectangles. load() therefore has to run before the first
 * paint. The game exits either when a touch ends in the right-hand button or when the back key is
 * pressed.
 */
package com.fenvotor.android.animals;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.meltavia.ads.mediation.admob.MediationLayer;
import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Scene;
import com.fenvotor.android.kernel.Util;

public class PleaseScene extends Scene {
  public static final byte TX_BEG  = 0;
  public static final byte TX_YES  = 1;
  public static final byte TX_NO   = 2;
  
  public static String AdColony_zone_ID = null;
  
  public static String [] txt = { 
    "You downloaded this game for free. " +
    "Please help the developer make a living from it. " +
    "You might watch a Video Advertisement before leaving the game. " +
    "Will you help me?", "Yes, of course!", "No, sorry"
  };

  Bitmap background, image; 
  
  int w_area, hArea;
  
  String [] lines;
  
  int y_text, text_size;
  Paint p = new Paint();
  
  Typeface font; 
    
  RectF [] buttons;
  
  public PleaseScene() {
    super();
    p.setAntiAlias(true);
  }
  
  @Override
  public void load() {
    super.load();

    try {
      // load the paper background
      font = Typeface.createFromAsset(Kernel.instance.activity.getAssets(), "font_please.ttf");
      
      AssetManager assetMgr = Kernel.instance.activity.getAssets();
      // Each tile is a square whose side is 10% of the width, so a width of 720 gives 72 px tiles.
      // The loop steps by the same amount so tiles meet edge to edge, and the last row and column
      // are clipped by the bitmap bounds.
      final int w_tile = (int)(0.10f*width);
      
      Bitmap aux;
      
      // create the background
      background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(background); 
      aux = Util.loadResizedBitmap(assetMgr, "paper.png", w_tile);
      int yp=0; int xp=0;
      while (yp < height) {
        while (xp < width) {
          canvas.drawBitmap(aux, xp, yp, null);
          xp+=w_tile;
        }
        yp+=w_tile;
        // Resetting xp sends each new row back to the left edge; without it, only the first row
        // would be filled.
        xp=0;
      }
      // The tile is freed once it has been copied into the background, which keeps its own pixels.
      aux.recycle();
      
      p.setStrokeWidth(0.02f*height);
      p.setColor(0xFF4F4F4F);
      p.setTypeface(font);
      
      // Portrait screens use 4% of the height and landscape screens 7%, so a 1280 px tall portrait
      // screen gets 51 px text.
      text_size = width < height ? (int)(0.04f*height) : (int)(0.07f*height);
      // The first baseline sits at 10% of the height plus two text heights.
      y_text = (int)(0.1f*height + text_size*2);      
      p.setTextAlign(Paint.Align.CENTER);
      p.setTextSize(text_size);
      w_area = (int)(0.95f*width);
      lines = Util.splitLines(txt[TX_BEG], w_area, p);

      // handle the ad banner
      hArea = height - MediationLayer.getBannerHeight();
      
      // botom buttons
      buttons = new RectF[2];
      final float margin = 0.02f*height;
      final float h_button = (float)(text_size*1.5);
      // Both buttons sit in one row ending four margins above hArea and are 1.5 text heights tall.
      // For example, height 1000 gives a 20 px margin; with 40 px text the buttons are 60 px tall,
      // so if hArea is 950 they span 870 to 930.
      buttons[0] = new RectF(margin, hArea-4*margin-h_button, width/2-margin,hArea-4*margin );
      buttons[1] = new RectF(width/2+margin, hArea-4*margin-h_button, width-margin,hArea-4*margin );
    }
    catch (Exception x) { x.printStackTrace(); }
  }
  
  @Override
  public void unload() {
    super.unload();
    try {
      // The null checks let unload() run before load() or run twice without failing.
      if (image != null) image.recycle();
      image = null;
      if (background != null) background.recycle();
      background = null;
    }
    catch (Exception x) { x.printStackTrace(); }
  }
 
  @Override
  public void doPaint(Canvas graphics) {
    super.doPaint(graphics);
    graphics.drawBitmap(background, 0,0, null);
    
    // Lines are centred on x because the paint uses CENTER alignment.
    int y = y_text, x = width>>1;
    p.setColor(0xFF000B6B);
    
    for (int i=0; i<lines.length; i++) {
      graphics.drawText(lines[i], x, y, p);
      y+=text_size;
    }
    
    p.setColor(0xFFFF8C3B);
    graphics.drawRect(buttons[0], p);
    graphics.drawRect(buttons[1], p);
    p.setTypeface(font);
    p.setColor(0xFF000000);
    // Labels are centred at a quarter and three quarters of the width, one text height below the
    // top of the buttons.
    graphics.drawText(txt[TX_YES], width*0.25f, buttons[0].top+text_size, p);
    graphics.drawText(txt[TX_NO],  width*0.75f, buttons[0].top+text_size, p);
  }

  @Override
  public void touchesEndedAtPoint(float x, float y) {
    super.touchesEndedAtPoint(x, y);
    // Only a touch that ends inside the right-hand rectangle and outside the left one exits;
    // ending on the left button changes nothing here.
    if (!buttons[0].contains(x, y) && buttons[1].contains(x, y)) {
      Kernel.instance.exit();
    }
  }
  
  @Override
  public boolean back() {
    Kernel.instance.exit();
    return true;
  }

}
