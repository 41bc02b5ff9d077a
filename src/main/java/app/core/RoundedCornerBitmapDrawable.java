/*
 * Draws a bitmap inside a rounded rectangle by filling the rectangle with a BitmapShader whose
 * matrix scales the bitmap to the target size. A width or height of zero means the canvas size is
 * used for that side. fillMode switches from stretching each axis separately to uniform scaling by
 * the larger factor, which covers the area and leaves the overflow undrawn.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedCornerBitmapDrawable extends Drawable {
    public int width;
    public int height;
    /**
     * Off by default, so each axis is stretched on its own to the target size.
     */
    public boolean fillMode = false;
    /**
     * Used for both corner radii of the rounded rectangle, and 0 gives square corners.
     */
    public float radius = 0;
    public final Bitmap bitmap;
    public final BitmapShader shader;
    public final Matrix matrix;
    public final Paint paint;

    public RoundedCornerBitmapDrawable(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.matrix = new Matrix();
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.paint.setShader(shader);
        this.width = width;
        this.height = height;
    }

    public RoundedCornerBitmapDrawable setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn when the bitmap is missing or recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            int dtWidth = width, dtHeight = height;
            if (width == 0) {
                dtWidth = canvas.getWidth();
            }
            if (height == 0) {
                dtHeight = canvas.getHeight();
            }
            // Example: a 100x50 bitmap drawn into 200x200 gives dx 2 and dy 4. With fillMode both
            // become 4, so the image is 400 wide and only its left 200 pixels show.
            float dx = 1.0f * dtWidth / bitmap.getWidth(),
                    dy = 1.0f * dtHeight / bitmap.getHeight();
            if (fillMode) {
                dx = dy = Math.max(dx, dy);
            }
            matrix.setScale(dx, dy);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            RectF rect =new RectF(0f, 0f, dtWidth, dtHeight);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 tells callers there is no intrinsic size.
        return bitmap != null ? bitmap.getHeight() : -1;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap != null ? bitmap.getWidth() : -1;
    }
    
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }
    
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
    
    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
