/*
 * Fills one w-by-h bitmap by repeating an asset image from the top-left corner, then draws that
 * bitmap at a given position. A static instance is shared. getInstance builds it only on its first
 * call, while getInstanceRefreshed reloads it with a new file and size. loaded tells whether the
 * last load finished filling the bitmap.
 */
package com.fenvotor.android.kernel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

public class TileBackground {
    Bitmap bitmap;
    boolean loaded;
    short width, height;
    public static TileBackground instance;

    public TileBackground(String file, int w, int h) {
        load(file, w, h);
    }

    /**
     * Once an instance exists, the file and size passed here are ignored.
     */
    public static TileBackground getInstance(String file, int w, int h) {

        if (instance == null) {
            instance = new TileBackground(file, w, h);
        }

        return instance;
    }

    public static TileBackground getInstanceRefreshed(String file, int w, int h) {
        if (instance == null) {
            instance = new TileBackground(file, w, h);
        } else {
            // The old pixels are recycled before load replaces the bitmap.
            if (instance.bitmap != null)
                instance.bitmap.recycle();
            instance.load(file, w, h);
        }

        return instance;
    }

    public void load(String filename, int w, int h) {
        loaded = false;
        if (bitmap != null) {
            bitmap = null;
        }

        // The target is created before the asset is opened. If the read fails, it stays blank but
        // non-null, and draw still paints it.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        try (InputStream is = Kernel.instance.assetManager.open(filename)) {
            Canvas c;
            Bitmap aux = BitmapFactory.decodeStream(is);
            int bgWidth = aux.getWidth();
            int bgHeight = aux.getHeight();

            c = new Canvas(bitmap);
            // Tiles run right, then down, and the last ones are clipped: with w=100 and a 40-wide
            // tile, they start at 0, 40 and 80, and only 20 pixels of the third show.
            for (int y = 0; y < h; y += bgHeight) {
                for (int x = 0; x < w; x += bgWidth) {
                    c.drawBitmap(aux, x, y, null);
                }
            }

            width = (short) w;
            height = (short) h;

            loaded = true;
        } catch (IOException e) {
            loaded = false;
            e.printStackTrace();
        }
    }

    /**
     * After unload, draw paints nothing until load runs again.
     */
    public void unload() {
        loaded = false;

        bitmap = null;
    }

    public void draw(Canvas c, int x, int y) {

        if (bitmap != null) {
            c.drawBitmap(bitmap, x, y, null);
        }
    }
}
