/*
 * Codec for the record section. writeItem appends each EncodedRecord to the record section of the
 * naming-protocol DataFile given to the constructor and returns where that record starts. readItem
 * reads records back, and getSection selects the record section of any DataFile. The remaining
 * hooks delegate to SparseMapping to mark deletions and to store changed offsets.
 */
package app.core;

public class IndexedRecordCodec extends SectionCodec {

    public SectionTable.Section symbolTable = null;
    public DataFile.SectionWriter bufferWriter = null;

    public IndexedRecordCodec(PatchFile schema, DataFile writer, DataFile namingProtocol, SparseMapping recordConverter) {
        super(schema, writer, recordConverter);
        // Without a naming protocol both fields stay null, so writeItem may only be called on
        // codecs constructed with one.
        if (namingProtocol != null) {
            symbolTable = namingProtocol.table.recordSection;
            bufferWriter = namingProtocol.openSection(symbolTable);
        }
    }

    @Override
    public Comparable adjustItem(IndexMap indexedRecord, Comparable stringKey) {
        return indexedRecord.adjust((EncodedRecord) stringKey);
    }

    @Override
    public int writeItem(Comparable it) {
        EncodedRecord stringCode = (EncodedRecord) it;
        // Each written record adds one to the section's count.
        symbolTable.count++;
        DataFile.SectionWriter sectionWriter = bufferWriter;
        // align the writer to the record section before writing
        sectionWriter.alignTo(symbolTable, true);
        // The position is taken after alignment, so the returned value points at the record's
        // header.
        int position = sectionWriter.data.position();
        BundleUtil.writeInt(sectionWriter, stringCode.header);
        int length = stringCode.entries.length;
        BundleUtil.writeInt(sectionWriter, length);
        // Each entry is stored plus one. For example, entries {0, 4} are written as 1 and 5.
        for (int i = 0; i < length; i++) {
            BundleUtil.writeInt(sectionWriter, stringCode.entries[i] + 1);
        }
        sectionWriter.write(stringCode.payload);
        return position;
    }

    @Override
    public Comparable readItem(SectionReader decode) {
        return decode.readRecord();
    }

    @Override
    public void markDeleted(SparseMapping recordConverter, int recordIndex, int fieldIndex) {
        // Only fieldIndex is passed on; recordIndex is not used.
        recordConverter.markRecordDeleted(fieldIndex);
    }

    @Override
    public void updateOffset(SparseMapping recordConverter, int subtractNextDepth, int nextDepth, int recordLength, int subtractRecordLength) {
        // An offset is stored only when it changes. A value of 8 and 8 adds nothing, while 8 and
        // 12 maps 8 to 12.
        if (nextDepth != subtractRecordLength) {
            recordConverter.recordOffsets.put(nextDepth, subtractRecordLength);
        }
    }

    @Override
    public SectionTable.Section getSection(DataFile dataFile) {
        return dataFile.table.recordSection;
    }
}
