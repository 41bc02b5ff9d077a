package lanrovex;

import com.dralerio.helper.CompatFlags;

/**
 * The index of a stub process ("pkg:Plugin1" is 0, "pkg:Plugin2" is 1, ...): its place in
 * StubManager's list and the virtual pid of the stub.
 */
public class ProcessIndex {

    /**
     * -1 for a name that holds no "Plugin<N>" token.
     */
    public static int indexOf(String processName) {
        String key = CompatFlags.getStubKey(processName);
        return key == null ? -1 : Integer.parseInt(key.substring("Plugin".length())) - 1;
    }

    /**
     * The index as a decimal string, the key under which a stub's name is saved; null for a name
     * that belongs to no stub.
     */
    public static String keyOf(String processName) {
        int index = indexOf(processName);
        return index < 0 ? null : String.valueOf(index);
    }
}
