package app.core;

/**
 * The listener for an install's progress that the list screen is handed (AppListView); nothing in
 * the program reports through it.
 */
public interface ProgressListener {
}
