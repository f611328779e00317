package com.fenvotor.android.kernel;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class Util {
    /*
     * Reads a zero-terminated string from an input stream. Stops reading when the zero value is found.
     * May only read ASCII strings, as reads all the string and converts to a char array.
     *
    */
    public static String readString(InputStream is) {
        StringBuffer sb = new StringBuffer();
        byte b;

        try {
            while (true) {
                int r = is.read();
                b = (byte) (r & 0xFF);
                // The zero terminator is consumed but not included in the result. The end of the
                // stream also ends the string.
                if (b == 0 || r < 0)
                    break;
                sb.append((char) b);
            }

        } catch (Exception e) {
            // If a read throws, the text read so far is returned.
        }
        return sb.toString();
    }

    public static String readUTF8String(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String res = null;
        byte b;

        try {
            while (true) {
                int r = is.read();
                b = (byte) (r & 0xFF);
                if (b == 0 || r < 0)
                    break;
                baos.write(b);
            }

            // Any exception returns null, not a partial string.
            res = new String(baos.toByteArray(), "UTF-8");

        } catch (Exception e) {
        }
        return res;
    }

    public static Bitmap loadResizedBitmap(Resources res, int index, float newWidth,
                                           float newHeight) {
        Bitmap bm = BitmapFactory.decodeResource(res, index);
        return getResizedBitmap(bm, newWidth, newHeight, true);
    }

    public static Bitmap loadResizedBitmap(String filename, float newWidth,
                                           float newHeight) {
        Bitmap bm = null;

        try (InputStream is = Kernel.instance.assetManager.open(filename)) {
            bm = BitmapFactory.decodeStream(is);
            // If the asset cannot be opened, null is returned.
            bm = getResizedBitmap(bm, newWidth, newHeight, true);
        } catch (IOException e) {
        }

        return bm;
    }

    public static Bitmap loadResizedBitmap(String filename, float newWidth) {
        Bitmap bitmap = null;

        try (InputStream is = Kernel.instance.assetManager.open(filename)) {
            Bitmap bm = BitmapFactory.decodeStream(is);

            // The height keeps the aspect ratio: a 200x100 image resized to width 50 becomes 25
            // pixels high.
            float newHeight = bm.getHeight() * newWidth / bm.getWidth();
            bitmap = getResizedBitmap(bm, newWidth, newHeight, true);
        } catch (Exception e) {
        }

        return bitmap;
    }

    public static Bitmap loadResizedBitmap(Resources res, int index, float newWidth) {
        Bitmap bm = BitmapFactory.decodeResource(res, index);

        float newHeight = bm.getHeight() * newWidth / bm.getWidth();
        return getResizedBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * When clean is true the source bitmap is recycled, so the caller must not use bm afterwards,
     * unless it is the bitmap returned, as for a resize to its own size.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, float newWidth, float newHeight, boolean clean) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // The scale factors are target size over source size, so 200 down to 50 gives 0.25.
        float scaleWidth = newWidth / width;

        float scaleHeight = newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // With filtering off, scaling samples the nearest pixel.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

        if (clean && resizedBitmap != bm)
            bm.recycle();
        return resizedBitmap;
    }

    public static Bitmap getOnlineBitmap(String url) {
        return BitmapFactory.decodeStream(downloadUrl(url));
    }

    private static InputStream downloadUrl(String st_url) {
        InputStream is = null;
        try {
            URL url = new URL(st_url);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 seconds and the connect timeout is 15 seconds. On an
            // IOException the method returns null.
            con.setReadTimeout(10000);
            con.setConnectTimeout(15000);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            // Start the query
            con.connect();
            is = con.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;
    }


    public static boolean touchesRect(Rect r, float x, float y) {
        // The comparisons are strict, so a point on an edge is outside. A null rectangle never
        // matches.
        return r != null && (x > r.left && x < r.right && y >
                r.top && y < r.bottom);
    }

    public static boolean touchesRectF(RectF r, float x, float y) {
        return r != null && (x > r.left && x < r.right && y >
                r.top && y < r.bottom);
    }

    /**
     * Wraps text at spaces once the measured width passes the given width. A newline always ends a
     * line.
     */
    public static String[] splitLines(String txt, int width, Paint p) {
        int i, len = txt.length(), start_i, last_space, line_w;
        char c;
        float[] w = new float[len];
        p.getTextWidths(txt, w);
        Vector<String> v = new Vector<String>();

        for (start_i = i = last_space = line_w = 0; i < len; ) {
            c = txt.charAt(i);
            switch (c) {
                case ' ':
                    // The line is already too wide when a space is reached. It is cut at the
                    // previous space on the line, if any, and scanning restarts just after it.
                    if (line_w > width && last_space > start_i) {
                        v.addElement(txt.substring(start_i, last_space));
                        start_i = last_space + 1;
                        i = last_space + 1;
                        line_w = 0;
                    } else {
                        last_space = i;
                        line_w += w[i];
                        i++;
                    }
                    break;

                case '\n':
                    v.addElement(txt.substring(start_i, i));
                    i++;
                    // After a newline, both the line start and the last break point move to the
                    // next character.
                    start_i = last_space = i;
                    line_w = 0;
                    break;

                default:
                    line_w += w[i];
                    // When a character makes the line overflow, the scan backs up to the last
                    // space and starts the next line after it. A word with no space before it on
                    // its line stays whole.
                    if (line_w > width && last_space > start_i) {
                        v.addElement(txt.substring(start_i, last_space));
                        start_i = last_space + 1;
                        i = last_space + 1;
                        line_w = 0;
                    } else
                        i++;
                    break;
            }
        }
        // Any text after the last break becomes the final line.
        if (start_i != i)
            v.addElement(txt.substring(start_i, i));

        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }

    public static Bitmap loadResizedBitmap(AssetManager assets, String filename, float newWidth) {
        Bitmap bitmap = null;

        try (InputStream is = assets.open(filename)) {
            Bitmap bm = BitmapFactory.decodeStream(is);

            float newHeight = bm.getHeight() * newWidth / bm.getWidth();
            bitmap = getResizedBitmap(bm, newWidth, newHeight, true);
        } catch (Exception e) {
        }

        return bitmap;
    }

    public static Bitmap loadResizedBitmap(AssetManager assets, String filename, float newWidth, float newHeight) {
        Bitmap bitmap = null;

        try (InputStream is = assets.open(filename)) {
            Bitmap bm = BitmapFactory.decodeStream(is);
            bitmap = getResizedBitmap(bm, newWidth, newHeight, true);
        } catch (Exception e) {
        }

        return bitmap;
    }
}
