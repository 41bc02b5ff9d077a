/*
 * Sort and equality key that pairs an ItemKey with a byte kind, ordered by key first and then by
 * kind.
 */
package app.core;

public final class ByteKey extends ItemTable.Section.IndexedItem<ByteKey> {
    public byte kind;
    public ItemKey key;

    public ByteKey(int i, byte kind, ItemKey key) {
        super(i);
        this.kind = kind;
        this.key = key;
    }

    @Override
    public int compareTo(ByteKey other) {
        int result = key.compareTo(other.key);
        if (result != 0) {
            return result;
        }
        byte b = kind;
        byte b2 = other.kind;
        if (b == b2) {
            return 0;
        }
        // Kinds compare unsigned, so (byte) -128 counts as 128 and sorts after 1.
        return (b & 255) < (b2 & 255) ? -1 : 1;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ByteKey) && compareTo((ByteKey) obj) == 0;
    }

    @Override
    public int hashCode() {
        return HashUtil.hash(new Object[]{Byte.valueOf(kind), key});
    }
}
