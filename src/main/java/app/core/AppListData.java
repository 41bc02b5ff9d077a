package app.core;

import java.util.List;

/**
 * The add screen's list: its rows, and the letters of its index ("*" first for the hot section).
 */
public class AppListData {
    public List<String> letters;
    public List<ListItem> items;
}
