/*
 * A sortable section item holding three ints, ordered by major, then minor, then patch. Note that
 * the constructor takes them in the order major, patch, minor. The index passed to the superclass
 * plays no part in ordering or equality.
 */
package app.core;

public final class SortKey extends SectionTable.Section.Item<SortKey> {
    public int major;
    public int patch;
    public int minor;
    public SortKey(int index, int major, int patch, int minor) {
        super(index);
        this.major = major;
        this.patch = patch;
        this.minor = minor;
    }
    @Override
    public int compareTo(SortKey other) {
        // Minor is compared before patch. For example, (major 1, patch 0, minor 2) and (major 1,
        // patch 5, minor 1) are decided by minor alone.
        return this.major != other.major ? BundleUtil.compareInts(this.major, other.major) : (this.minor != other.minor ? BundleUtil.compareInts(this.minor, other.minor) : BundleUtil.compareInts(this.patch, other.patch));
    }
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SortKey)) {
            return false;
        }
        SortKey other = (SortKey)object;
        // Equality follows compareTo, which matches a hash built from the same three fields.
        return this.compareTo(other) == 0;
    }
    @Override
    public int hashCode() {
        return BundleUtil.hashOf(new Integer[]{this.major, this.patch, this.minor});
    }
}
