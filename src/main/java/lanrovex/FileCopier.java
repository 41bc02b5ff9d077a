package lanrovex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    /**
     * Copies the file into the folder under its own name; false when it can't be read or written.
     */
    public static boolean copy(File source, File targetDir) {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(targetDir, source.getName()))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
