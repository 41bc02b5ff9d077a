/*
 * Orders File objects so that directories come before files and otherwise sorts by name.
 */
package app.core;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator {
    // The owning lister is not used for comparing
    public FileNameComparator(FileLister lister) {
    }

    /**
     * Both arguments are cast to File, so any other type throws ClassCastException. Names are
     * compared with case-sensitive String.compareTo, for example "B" before "a".
     */
    @Override
    public int compare(Object file1, Object file2) {
        if (((File) file1).isDirectory() && ((File) file2).isFile()) {
            return -1;
        } else if (((File) file1).isFile() && ((File) file2).isDirectory()) {
            return 1;
        } else {
            return ((File) file1).getName().compareTo(((File) file2).getName());
        }
    }
}
