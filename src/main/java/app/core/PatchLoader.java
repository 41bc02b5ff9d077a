package app.core;

import android.content.Context;

/**
 * The app's view of the patch that was loaded at start. No patch loader runs in this build, so it
 * answers that no patch is loaded.
 */
public class PatchLoader {
    public final boolean isLoaded;
    public final PatchLoadResult loadResult;

    private PatchLoader(boolean isLoaded, PatchLoadResult loadResult) {
        this.isLoaded = isLoaded;
        this.loadResult = loadResult;
    }

    public static PatchLoader with(Context context) {
        return new PatchLoader(false, null);
    }
}
