package app.core;

import java.io.File;
import java.util.Map;

/**
 * What a loaded patch brought: its version folder and its native libraries (name to checksum).
 */
public class PatchLoadResult {
    public File patchVersionDirectory;
    public Map<String, String> libs;
}
