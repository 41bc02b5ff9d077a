/*
 * Converts density-independent pixel values to physical pixels using the display density of the
 * given context's resources.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class DensityUtils {
    static {
        new AtomicInteger(1);
    }

    public static int dpToPx(Context context, float dp) {
        try {
            // Adds 0.5 before truncating to round to the nearest pixel, e.g. 10 dp at density 2.75
            // gives 27.5 + 0.5 = 28; any exception gives 0.
            return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
        } catch (Exception unused) {
            return 0;
        }
    }
}
