/*
 * Abstract base for a page-based adapter: subclasses must supply getCount and isViewFromObject and
 * override destroyItem. The remaining hooks are no-ops or return defaults, which are no saved
 * state, no page title and a page width of 1.0.
 */
package app.core;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public PagerAdapter() {
    }

    public abstract int getCount();

    public void startUpdate(ViewGroup container) {
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // Throws so that a subclass which never overrides it fails as soon as a page is destroyed.
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void finishUpdate(ViewGroup container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public Parcelable saveState() {
        return null;
    }

    public CharSequence getPageTitle() {
        return null;
    }

    public float getPageWidth() {
        return 1.0F;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        synchronized(this) {
        }
    }
}
