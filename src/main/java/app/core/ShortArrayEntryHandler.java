/*
 * Handles short-array entries for a table writer. When a lookup writer is given, the constructor
 * opens a sink on that writer's short-array section. write then appends each array there as a
 * length followed by its values, counts the entry in the section size and returns the start
 * position. remapEntry records an old-to-new offset only when the offset changed.
 */
package app.core;

public class ShortArrayEntryHandler extends EntryHandler {
    public TableHeader.Info lookup = null;
    public TableWriter.ByteSink writer = null;

    public ShortArrayEntryHandler(TableContext context,
                                  TableWriter writer, TableWriter writerLookup,
                                  TableOutput fixer) {
        super(context, writer, fixer);

        // write may only be used when a lookup writer was passed, since lookup and writer stay
        // null otherwise.
        if (writerLookup != null) {
            lookup = writerLookup.tableHeader.shortArrays;
            this.writer = writerLookup.open(lookup);
        }
    }

    @Override
    public TableHeader.Info getInfo(TableWriter writer) {
        return writer.tableHeader.shortArrays;
    }

    @Override
    public Comparable adjust(TableReader reader, Comparable entry) {
        return reader.adjust((ShortArrayEntry) entry);
    }

    @Override
    public int write(Comparable entry) {
        ShortArrayEntry arrayEntry = (ShortArrayEntry) entry;
        lookup.size++;

        TableWriter.ByteSink lookupWriter = writer;
        lookupWriter.beginSection(lookupWriter.owner.tableHeader.shortArrays, true);

        // 写入长度和各个short值，返回写入的起始位置
        int pos = lookupWriter.buffer.position();
        short[] array = arrayEntry.values;
        lookupWriter.writeLength(array.length);
        for (short s : array) {
            lookupWriter.writeShort(s);
        }

        return pos;
    }

    @Override
    public Comparable read(RawEntry from) {
        return from.readShortArrayEntry();
    }

    @Override
    public void recordEntry(TableOutput fixer, int position, int rawRecordId) {
        // Only the record id is marked, and the position is not used.
        fixer.markOffset(rawRecordId);
    }

    @Override
    public void remapEntry(TableOutput fixer, int position, int oldOffset, int newPosition,
                  int newOffset) {
        if (newOffset != oldOffset) {
            TableOutput.LookupFixer lookupFixer = fixer.lookupFixer;
            lookupFixer.map(oldOffset, newOffset);
        }
    }
}
