package app.core;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * One ROM version's guide settings: its id (a ROM handler's version code), the guide type of each
 * auth code, and the page to open for a code, which then replaces the handler's own page.
 */
public class AuthGuideEntry {
    public int romId;
    public Map<Integer, Integer> permissionTypes = new HashMap<>();
    public Map<Integer, Intent> intents;
    /** Handed to the result listener when one of the intents is opened. */
    public String extra;
}
