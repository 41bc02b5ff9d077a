/*
 * An IndexTrackerBase variant whose keys are Integers. Keys are mapped through a KeyMapper,
 * nextIndex reads and moves a cursor over the value index, and entry moves and removals act
 * directly on RowData.
 */
package app.core;

public class IndexedValueTracker extends IndexTrackerBase {

    public ValueStore.Ref valueRef;
    public IndexSpec.Cursor indexRef;

    public IndexedValueTracker(DataTable table, IndexSpec indexOrder, IndexSpec valueIndex,
                        RowData target) {
        super(table, indexOrder, target);
        valueRef = null;
        indexRef = null;
        // With a null valueIndex both refs stay null, and nextIndex dereferences them, so it needs
        // a tracker built with a valueIndex.
        if (valueIndex != null) {
            valueRef = valueIndex.owner.valueRef;
            indexRef = valueIndex.cursorFor(valueRef);
        }
    }

    @Override
    public Comparable mapKey(KeyMapper mapper, Comparable e) {
        return mapper.map((Integer) e);
    }

    @Override
    public int nextIndex(Comparable k) {
        Integer maxindex = (Integer) k;
        int index = indexRef.current();
        // The method returns the position read before the advance, so a cursor at 2 advanced to 5
        // yields 2. The modCount bump marks the value store as changed.
        indexRef.advanceTo(maxindex.intValue());
        valueRef.modCount++;
        return index;
    }

    @Override
    public Comparable keyOf(Row row) {
        return row.getKey();
    }

    @Override
    public void moveEntry(RowData data, int fromOffset, int offset, int toOffset,
                   int length) {
        // Equal offsets mean the entry stays where it is, so no move is recorded.
        if (fromOffset != toOffset)
            data.moves.move(fromOffset, toOffset);
    }

    @Override
    public void removeEntry(RowData data, int offset, int length) {
        data.removeAt(offset);
    }

    @Override
    public ValueStore.Ref getValueRef(IndexSpec index) {
        return index.owner.valueRef;
    }

}
