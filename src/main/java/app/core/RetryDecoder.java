/*
 * Wraps another BitmapLoader and repeats a decode until it yields a bitmap or the retry count runs
 * out, returning null if every attempt fails.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.File;

public class RetryDecoder extends BitmapLoader {
    /**
     * Total number of attempts; zero or less makes both decode methods return null without trying.
     */
    public final int retryCount;

    public RetryDecoder(BitmapLoader decoder, int retryCount) {
        super(decoder);
        this.retryCount = retryCount;
    }

    @Override
    public Bitmap decode(String imageUri, File context) {
        Bitmap bitmap = null;
        if (this.delegate instanceof BitmapLoader) {
            // Stops at the first non-null result: with retryCount 3 and results null, null,
            // bitmap, the delegate runs three times.
            for (int i = 0; i < this.retryCount && bitmap == null; ++i) {
                bitmap = this.delegate.decode(imageUri, context);
            }
        } else {
            bitmap = super.decode(imageUri, context);
        }

        return bitmap;
    }

    @Override
    public Bitmap decode(String imageUri) {
        Bitmap bitmap = null;

        for (int i = 0; i < this.retryCount && bitmap == null; ++i) {
            bitmap = super.decode(imageUri);
        }

        return bitmap;
    }
}
