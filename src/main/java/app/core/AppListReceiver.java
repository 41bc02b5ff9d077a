package app.core;

import java.util.List;

/**
 * Receives the tiles that DataPreloader loaded.
 */
public interface AppListReceiver {
    void onDataLoaded(List<AppItem> items);
}
