/*
 * Forwards each ViewPager2 page event to every callback in a shared list, in list order. Each of
 * the three dispatch methods walks the same list. If the list changes while it is being walked,
 * the ConcurrentModificationException is turned into an IllegalStateException. Callers must
 * therefore add or remove callbacks only outside a dispatch.
 */
package app.core;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public final class CompositeOnPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    /**
     * List of registered callbacks
     */
    public final List<ViewPager2.OnPageChangeCallback> callbacks;

    /**
     * The capacity only presizes the ArrayList, and the list starts empty.
     */
    public CompositeOnPageChangeCallback(int initialCapacity) {
        callbacks = new ArrayList<>(initialCapacity);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try {
            for (ViewPager2.OnPageChangeCallback callback : callbacks) {
                callback.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        } catch (ConcurrentModificationException e) {
            rethrowConcurrentModification(e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        try {
            for (ViewPager2.OnPageChangeCallback callback : callbacks) {
                callback.onPageScrollStateChanged(state);
            }
        } catch (ConcurrentModificationException e) {
            rethrowConcurrentModification(e);
        }
    }

    @Override
    public void onPageSelected(int position) {
        try {
            for (ViewPager2.OnPageChangeCallback callback : callbacks) {
                callback.onPageSelected(position);
            }
        } catch (ConcurrentModificationException e) {
            rethrowConcurrentModification(e);
        }
    }

    /**
     * This method always throws and keeps the original exception as the cause. Because it returns
     * void, each caller's catch block ends the dispatch by letting this exception propagate.
     */
    public final void rethrowConcurrentModification(ConcurrentModificationException cause) {
        throw new IllegalStateException(
                "Adding and removing callbacks during dispatch to callbacks is not supported",
                cause);
    }
}
