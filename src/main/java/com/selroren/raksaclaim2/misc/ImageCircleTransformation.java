/*
 * Picasso transformation that crops a bitmap to its centred square and paints it as a circle on a
 * transparent background.
 */
package com.selroren.raksaclaim2.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class ImageCircleTransformation implements Transformation {
    @Override
    public Bitmap transform(Bitmap bitmap) {
        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - min) / 2;
        // E.g. a 400 by 300 image gives min 300, x 50 and y 0, keeping the middle 300 pixels of
        // width.
        int y = (bitmap.getHeight() - min) / 2;

        Bitmap bitmapRes = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapRes);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            // Shifting the shader by the offset maps the centred square onto the new bitmap's
            // origin.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = min / 2f;
        canvas.drawCircle(r, r, r, paint);
        // The source is recycled because a new bitmap is returned, as Picasso expects.
        bitmap.recycle();
        return bitmapRes;
    }

    @Override
    public String key() {
        // Picasso uses this key to cache the transformed result.
        return "CropCircleTransformation()";
    }
}
