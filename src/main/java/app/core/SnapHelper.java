/*
 * Snaps a RecyclerView so a chosen child settles in place: subclasses pick the view with
 * findSnapView and give the offset with calculateScrollDistance, and snapToTargetExistingView
 * smooth-scrolls by it. attachToRecyclerView installs a scroll listener and this helper as fling
 * listener, and the listener snaps again whenever a scroll that moved comes to rest.
 */
package app.core;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Helper design pattern for snapping the target view in different ways
 */
public abstract class SnapHelper extends RecyclerView.OnFlingListener {
    public RecyclerView recyclerView;
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set by any nonzero scroll, so reaching idle without movement triggers no snap.
        boolean hasScrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Cleared before snapping, so the snap's own scroll sets it again and snaps once more
            // at idle; a zero distance then ends the cycle.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                hasScrolled = false;
                snapToTargetExistingView();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                hasScrolled = true;
            }
        }
    };

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Attaching the same view again does nothing.
        if (this.recyclerView == recyclerView) {
            return;
        }
        // Detaches from the previous view first, so the helper never serves two views at once.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.setOnFlingListener(null);
        }

        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            // Checked after detaching, so moving between views works; null just detaches.
            if (this.recyclerView.getOnFlingListener() != null) {
                throw new IllegalStateException("An instance of OnFlingListener already set.");
            }
            this.recyclerView.addOnScrollListener(scrollListener);
            this.recyclerView.setOnFlingListener(this);
            new Scroller(this.recyclerView.getContext(), new DecelerateInterpolator());
            // Snaps once on attach so the current layout is aligned without waiting for a scroll.
            snapToTargetExistingView();
        }
    }

    /**
     * Returns x at index 0 and y at index 1, in pixels, to move targetView into its snap position.
     */
    public abstract int[] calculateScrollDistance(RecyclerView.LayoutManager layoutManager,
                                                  View targetView);

    public abstract View findSnapView(RecyclerView.LayoutManager layoutManager);

    public void snapToTargetExistingView() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int[] snapDistance = calculateScrollDistance(layoutManager, snapView);
        // [0, 0] means already aligned and starts no scroll; [120, 0] scrolls 120 pixels along x.
        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
        }
    }
}
