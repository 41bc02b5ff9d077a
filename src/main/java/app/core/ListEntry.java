package app.core;

/**
 * A row of the clean-memory list (BundleUtil.loadEntries): its view type.
 */
public abstract class ListEntry {
    public abstract int getViewType();
}
