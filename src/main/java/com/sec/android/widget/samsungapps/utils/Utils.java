/*
 * Bitmap helpers: one copies a bitmap into a new ARGB_8888 bitmap with rounded corners, the other
 * cuts out its centered 72% region. Both catch failures, including OutOfMemoryError; rounding then
 * returns the input bitmap and cropping returns null.
 */
package com.sec.android.widget.samsungapps.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class Utils {

    public static Bitmap getRoundedCornerBitmap(Bitmap _bitmap, float _radius) {
        Bitmap output = null;
        try{
        output = Bitmap.createBitmap(_bitmap.getWidth(), _bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
        final RectF rectF = new RectF(rect);


        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        // The opaque rounded rectangle is a mask: with SRC_IN the next draw keeps source pixels
        // only inside this shape, so the corners stay transparent.
        canvas.drawRoundRect(rectF, _radius, _radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(_bitmap, rect, rect, paint);
        }catch (java.lang.OutOfMemoryError er)
        {
            er.printStackTrace();
            // On failure the caller gets the input back, so the result is not always a new bitmap.
            return _bitmap;
        }
        catch (Exception e){
            e.printStackTrace();
            return _bitmap;
        }

        return output;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap _bitmap) {
        // 6.0f is the corner radius in canvas pixels used when none is given.
        return getRoundedCornerBitmap(_bitmap, 6.0f);
    }

    /**
     * A null input gives null; the method is not static, so it needs a Utils instance.
     */
    public Bitmap cropBitmap(Bitmap _bitmap){
        if(_bitmap == null)
            return null;

        int ex, ey, sx, sy;
        Bitmap croppedBitmap = null;

        try{

        int w = _bitmap.getWidth();
        int h = _bitmap.getHeight();

        ex = (int) (w * 0.72f);
        ey = (int) (h * 0.72f);

        // The crop is centered: for a 100x50 bitmap, ex=72, ey=36, sx=14 and sy=7, so it spans x
        // 14..85 and y 7..42.
        sx = (w - ex) / 2;
        sy = (h - ey) / 2;

        croppedBitmap = Bitmap.createBitmap(_bitmap, sx, sy, ex, ey);
        }catch (Exception e){
            e.printStackTrace();
            croppedBitmap = null;
        }
        catch (OutOfMemoryError e){
            e.printStackTrace();
            croppedBitmap = null;
        }
        return croppedBitmap;

    }
}
