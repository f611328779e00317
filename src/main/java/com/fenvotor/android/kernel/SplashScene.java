package com.fenvotor.android.kernel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/*
 * 
A scene used to display splash images and to launch the next scene after a specified timeout. 
You can for example use it to show the logo of the company followed by the title screen of the game 
and so on. You can add a background, a header drawn over it, or both. 
 */

public class SplashScene extends Scene {
    float bg_left, bg_top, bg_right, bg_bottom, head_left, head_top, head_right, head_bottom;    //location and size of scene elements
    float scaleBG, scaleHD;        //scale of the two possible elements to show: background and header
    byte hAlignBG, vAlignBG, hAlignHD, vAlignHD;    //types of alignment for background and header elements
    /**
     * -1 means there is no image, and load skips that layer.
     */
    int bg_id = -1;    //resource id of background and header
    int head_id = -1;
    Bitmap bm_background, bm_header;    //image layers to show
    long start_time;    //time stamp to calculate elapsed time since loading of scene
    int timer;    //if > 0 determines time in milliseconds to pass until scene is launched
    boolean timer_over;    //true once the time passed and the next scene was launched
    Scene nextScene;    //scene in the queue to be launched when timeout passes
    Paint paint = new Paint();

    public SplashScene() {
        paint.setStyle(Paint.Style.FILL);
        // Splash screens hide the ad view when they load.
        showAd = false;
    }

    public void setBackgroundResource(int res) {
        bg_id = res;
    }

    public void setHeaderResource(int res) {
        head_id = res;
    }

    /**
     * A negative scale stretches the image to the full kernel size. The alignment value multiplies
     * half of the free space: 0 puts the image at the left or top, 1 centres it, 2 puts it at the
     * right or bottom.
     */
    public void setBackground(int res, float scale, int h_align, int v_align) {
        bg_id = res;
        scaleBG = scale;
        hAlignBG = (byte) h_align;
        vAlignBG = (byte) v_align;
    }

    public void setHeader(int res, float scale, int h_align, int v_align) {
        head_id = res;
        scaleHD = scale;
        hAlignHD = (byte) h_align;
        vAlignHD = (byte) v_align;
    }

    /**
     * Bitmaps are recycled and then set to null, so doPaint skips them until the next load.
     */
    public void unload() {
        if (bm_background != null)
            bm_background.recycle();

        bm_background = null;

        if (bm_header != null)
            bm_header.recycle();

        bm_header = null;
        super.unload();
    }

    public void load() {
        super.load();

        if (bg_id >= 0) {
            Bitmap bm_bg = BitmapFactory.decodeResource(Kernel.instance.activity.getResources(), bg_id);

            if (scaleBG < 0.0f) {
                bg_left = 0.0f;
                bg_top = 0.0f;
                bg_right = Kernel.instance.width;
                bg_bottom = Kernel.instance.height;
            } else {
                float virtual_w = Kernel.instance.width, virtual_h = Kernel.instance.height;

                // in landscape the scale is applied to the shorter side
                if (virtual_w > virtual_h) {
                    virtual_w = Kernel.instance.height;
                }

                // Example: on an 800x480 screen with scale 0.5 the image is 240 pixels wide. Its
                // height keeps the bitmap's aspect ratio.
                virtual_w *= scaleBG;
                virtual_h = bm_bg.getHeight() * virtual_w / bm_bg.getWidth();

                // With the width above and alignment 1, left is (800 - 240) / 2 = 280.
                bg_left = hAlignBG * (Kernel.instance.width - virtual_w) / 2.0f;
                bg_right = bg_left + virtual_w;

                bg_top = vAlignBG * (Kernel.instance.height - virtual_h) / 2.0f;
                bg_bottom = bg_top + virtual_h;
            }

            // getResizedBitmap recycles the decoded source, so only the resized copy is kept.
            bm_background = Util.getResizedBitmap(bm_bg, bg_right - bg_left, bg_bottom - bg_top, true);
        }

        if (head_id >= 0) {
            Bitmap bm_hd = BitmapFactory.decodeResource(Kernel.instance.activity.getResources(), head_id);

            if (scaleHD < 0.0f) {
                head_left = 0.0f;
                head_top = 0.0f;
                head_right = Kernel.instance.width;
                head_bottom = Kernel.instance.height;
            } else {
                // The header scales against the full width, even in landscape, unlike the
                // background.
                float width = Kernel.instance.width * scaleHD;
                float height = bm_hd.getHeight() * width / bm_hd.getWidth();

                head_left = hAlignHD * (Kernel.instance.width - width) / 2.0f;
                head_right = head_left + width;

                head_top = vAlignHD * (Kernel.instance.height - height) / 2.0f;
                head_bottom = head_top + height;
            }

            bm_header = Util.getResizedBitmap(bm_hd, head_right - head_left, head_bottom - head_top, true);
        }

        // The timer restarts on every load, including the reload after a size change.
        start_time = System.currentTimeMillis();
        timer_over = false;
    }

    public void onChangedViewDimensions(int w, int h) {
        System.out.println("Splash changed:" + w + " " + h);
        // Unloading first frees the old bitmaps, then load rebuilds them for the new size.
        unload();
        load();
    }

    /*
     * Sets a timeout in milliseconds after which the next scene is launched. 
     * The time is counted from the moment the scene is loaded. 
     */
    public void setTimer(int miliseconds, Scene next) {
        timer = miliseconds;
        nextScene = next;
    }

    public void doActions() {
        // A timer of zero or less never moves to the next scene.
        if (!timer_over && timer > 0) {
            if ((System.currentTimeMillis() - start_time) > timer) {
                Kernel.instance.setScene(nextScene);
                // This flag makes the switch happen only once per load.
                timer_over = true;
            }
        }
    }

    public void doPaint(Canvas c) {
        // The background fill is drawn first, then the background image, then the header on top.
        super.doPaint(c);

        if (bm_background != null) {
            c.drawBitmap(bm_background, bg_left, bg_top, null);
        }

        if (bm_header != null) {
            c.drawBitmap(bm_header, head_left, head_top, null);
        }
    }

}
