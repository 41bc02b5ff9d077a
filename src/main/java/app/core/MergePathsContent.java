/*
 * Holds the name, merge mode and hidden flag of a merge-paths shape, and turns them into drawable
 * content.
 */
package app.core;

/** Shape model for merged paths; only turned into content when merge paths are enabled. */
public class MergePathsContent implements ContentModel {
    public final boolean hidden;
    public final String name;
    public final MergeMode mode;

    /**
     * The five modes name how the merged paths combine; this class only stores the choice.
     */
    public enum MergeMode {
        MERGE,
        ADD,
        SUBTRACT,
        INTERSECT,
        EXCLUDE_INTERSECTIONS
    }

    public MergePathsContent(String name, MergeMode mode, boolean hidden) {
        this.name = name;
        this.mode = mode;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // When merge paths are disabled, a warning is logged and null is returned, so the layer
        // gets no content for this shape.
        if (!drawable.mergePathsEnabled) {
            Logger.warning("Animation contains merge paths but they are disabled.");
            return null;
        }
        return new PathMergeContent(this);
    }

    @Override
    public String toString() {
        // Only the mode is printed; name and hidden are left out.
        return "MergePaths{mode=" + this.mode + '}';
    }
}
