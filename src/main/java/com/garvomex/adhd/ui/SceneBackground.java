package com.garvomex.adhd.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.garvomex.adhd.BitmapHelper;
import com.garvomex.adhd.R;
import com.garvomex.adhd.flycatcher.Util;

import java.util.Random;

/**
 * Background bitmap cropped and scaled once to cover the given size, then drawn centred.
 */
public class SceneBackground {

    private Bitmap bitmap;
    private float x, y;

    private Paint paint;
    private Random random;

    public SceneBackground(Resources resources, int width, int height) {
        Bitmap loaded = BitmapHelper.loadBitmap(resources, R.drawable.ff_background_big, false);

        // create paint and random (random gives each instance a different scale and crop)
        paint = Util.createFillPaint(Color.WHITE);
        random = new Random();

        // determine best size from screen to get 1-or-more original resolution wise
        float wScreen = width, hScreen = height;
        float wBitmap = loaded.getWidth(), hBitmap = loaded.getHeight();
        float scaleW = wScreen/wBitmap, scaleH = hScreen/hBitmap;
        // The larger ratio makes the scaled crop cover both width and height. Example: an 800x480
        // screen over a 1600x1200 bitmap gives 0.5, and the random step may raise it toward 1.
        float scale = Math.max(scaleW, scaleH);
        if (scale<1.0f) {
            // add some randomization to where the background is positioned
            scale += random.nextFloat() * (1.0f-scale);
        }
        // Source region that scale maps to screen size. At 0.5: 1600x960, so xSrc is 0 and ySrc is
        // random below 240.
        float wDest = wScreen/scale, hDest = hScreen/scale;

        // initialize scaling matrix
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // source is offset by bit and has size of dest
        int xSrc = (int)(wBitmap-wDest);
        int ySrc = (int)(hBitmap-hDest);
        if (xSrc>0) { xSrc = random.nextInt(xSrc); } else { xSrc = 0; }
        if (ySrc>0) { ySrc = random.nextInt(ySrc); } else { ySrc = 0; }

        // crop and scale image
        Bitmap cropped = Bitmap.createBitmap(loaded, xSrc, ySrc,
                                             (int)wDest, (int)hDest, matrix, true);
        loaded.recycle();

        bitmap = cropped;

        // center image on screen
        x = (wScreen-bitmap.getWidth())/2.0f;
        y = (hScreen-bitmap.getHeight())/2.0f;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * No animation; kept so it can be called alongside other scene objects.
     */
    public void update(long nanoDelta, double secondDelta) {}

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, x, y, paint);
    }

}
