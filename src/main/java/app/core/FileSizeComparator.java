/*
 * Orders File objects by length, largest first. For example, lengths 10 and 20 compare as 1, so
 * the 20-byte file sorts ahead.
 */
package app.core;

import java.io.File;
import java.util.Comparator;

public final class FileSizeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        File f1 = (File) o1;
        File f2 = (File) o2;
        long s1 = f1.length();
        long s2 = f2.length();
        return (s1 < s2 ? 1 : (s1 == s2 ? 0 : -1));
    }
}
