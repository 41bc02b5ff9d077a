/*
 * Holds property values captured for one view during a transition, keyed by name, plus a list of
 * transitions. Equality, hashing and the text form use only the view and the values map.
 */
package app.core;

import android.view.View;

import androidx.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransitionValues {
    public final Map<String, Object> values = new HashMap<>();
    public View view;
    public final ArrayList<Transition> transitions = new ArrayList<>();

    @Deprecated
    public TransitionValues() {
    }

    public TransitionValues(View view) {
        this.view = view;
    }

    public boolean equals(Object o) {
        if (!(o instanceof TransitionValues)) {
            return false;
        } else {
            TransitionValues that = (TransitionValues) o;
            // Views compare by reference and maps by content; the transitions list is ignored.
            return this.view == that.view && this.values.equals(that.values);
        }
    }

    public int hashCode() {
        // The view's hash times 31 plus the map's hash, matching the fields equals compares.
        int result = 31 * this.view.hashCode();
        result = result + this.values.hashCode();
        return result;
    }

    public String toString() {
        String returnValue = "TransitionValues@" + Integer.toHexString(this.hashCode()) + ":\n";
        returnValue = returnValue + "    view = " + this.view + "\n";
        returnValue = returnValue + "    values:";

        // One indented "key: value" line per entry, in HashMap iteration order.
        for (String key : this.values.keySet()) {
            returnValue = returnValue + "    " + key + ": " + this.values.get(key) + "\n";
        }

        return returnValue;
    }
}
