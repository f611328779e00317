package com.fenvotor.android.kernel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;

/*
 * 
A base class used by all scenes handled by the kernel. 
All scenes must inherit from Scene and may override methods to implement the logic and drawing of 
game elements. 
 */

public class Scene {
    Paint bg_paint = new Paint();        //background color or pattern to be drawn before main doPaint method is executed
    public boolean showAd;        //true if ads view is to be visible while showing this scene
    public int width, height;    //scene dimensions. usually the same to kernel dimensions

    Scene next;    //reference to next scene

    public Scene() {        //constructor sets style to FILL for background paint
        bg_paint.setStyle(Paint.Style.FILL);
    }

    /*
     * Called to perform initialization before displaying the scene. 
     * Takes no arguments. In some scenes might be useful to restart elements or 
     * start new actions every time the scene is launched. 
     */
    public void init() {
    }

    /*
     * Loads scene data and resources such as bitmaps, vectors, tables and so on. 
     * Takes no arguments. 
     * By default shows or hides the ads view depending on showAd.
     */
    public void load() {
        // The size is captured when the scene loads, and doPaint uses it. Overrides must call
        // super.load() or width and height stay zero.
        width = Kernel.instance.getWidth();
        height = Kernel.instance.getHeight();
        // Every load resets the ad view from showAd, so a scene that changes showAd sees the
        // change on its next load.
        if (showAd)
            Kernel.instance.viewManager.sendEmptyMessage(Kernel.MSG_SHOW_AD);
        else
            Kernel.instance.viewManager.sendEmptyMessage(Kernel.MSG_HIDE_AD);
    }

    /*
     * Reloads resources of the scene when required. By default it does nothing but in some scenes 
     * it can refresh static information of elements. This can be useful for example 
     * to update score of a game. 
     */
    public void refresh() {
    }

    /*
     * Cleans loaded data to free up memory. Takes no arguments and has no return value. 
     * Called when scene is closed. By default only requests a garbage collection, so override 
     * this method and invoke the parent class version if you want to free some references. 
     * Make sure you do not use these after setting to null, as this will cause errors.
     */
    public void unload() {
        // This is only a request for collection. References a subclass still holds stay in memory.
        System.gc();
    }

    /**
     * Called when the view has changed size.
     *
     * @param w New width of the view.
     * @param h New height of the view.
     */
   public void onChangedViewDimensions(int w, int h) {
    }

    /**
     * A hook that receives a layout where a scene may add its own views. The default adds nothing.
     */
    public void loadView(RelativeLayout l) {
    }

    /**
     * The counterpart of loadView for taking views out of the layout. The default removes nothing.
     */
    public void unloadView(RelativeLayout l) {
    }

    public void onLayout(boolean changed, int left, int top, int right,
                         int bottom) {
    }

    public void setNext(Scene s) {
        next = s;
    }

    public void doActions() {
    }

    public void doPaint(Canvas c) {
        // Fills the whole scene rectangle so the previous frame is cleared. Subclasses call this
        // first and then draw on top.
        c.drawRect(0.0f, 0.0f, width, height, bg_paint);
    }

    /*
     * Called when the back key is pressed. Takes no arguments. Returns a boolean. 
     * Return true to handle the key in this scene, false to leave it to the default behavior. 
     * By default does nothing and returns false.
     */
    public boolean back() {
        return false;
    }

    /*
     * Processes a key event and returns a boolean to determine if default actions must be performed. 
     * If you override the method and process a key event you should return true to avoid 
     * default actions for the keypad. 
     * By default does nothing and returns false.
     */
    public boolean key(int key) {
        return false;
    }

    /**
     * The arrow and fire hooks follow the same contract as key(): return true when the scene
     * handles the key.
     */
    public boolean keyUp() {
        return false;
    }

    public boolean keyDown() {
        return false;
    }

    public boolean keyLeft() {
        return false;
    }

    public boolean keyRight() {
        return false;
    }

    public boolean keyFire() {
        return false;
    }

    /**
     * The new color takes effect at the next doPaint.
     */
    public void setBackgroundColor(int c) {
        bg_paint.setColor(c);
    }

    /**
     * The touch hooks receive view coordinates. By default every touch, plain or async, is
     * ignored.
     */
    public void touchesBeganAtPoint(float x, float y) {
    }

    public void touchesMovedAtPoint(float x, float y) {
    }

    public void touchesEndedAtPoint(float x, float y) {
    }

    public void asyncTouchesBeganAtPoint(float x, float y) {
    }

    public void asyncTouchesMovedAtPoint(float x, float y) {
    }

    public void asyncTouchesEndedAtPoint(float x, float y) {
    }
}
