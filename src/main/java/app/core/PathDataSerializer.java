/*
 * Plugs class-data handling into the generic section patcher. nextItem reads items from a dex,
 * adjustItem remaps their indices, and writePatchedItem appends them to the new class data
 * section. The update and delete hooks record how old offsets map to new ones. The target section
 * and its writer are set only when a patched dex is given, so writePatchedItem needs one.
 */
package app.core;

/** Writes patched class data items into the class data section of the patched dex. */
public class PathDataSerializer extends DexSectionPatcher {
    public TableOfContents.Section stats = null;
    public Dex.Section writer = null;

    public PathDataSerializer(DexPatchFile patchFile, Dex oldDex, Dex patchedDex, IndexMap indexMap) {
        super(patchFile, oldDex, indexMap);
        if (patchedDex != null) {
            TableOfContents.Section section = patchedDex.tableOfContents.classData;
            this.stats = section;
            this.writer = patchedDex.openSection(section);
        }
    }

    @Override
    public Comparable adjustItem(AbstractIndexMap indexMap, Comparable item) {
        return indexMap.adjust((ClassData) item);
    }

    @Override
    public int writePatchedItem(Comparable item) {
        ClassData classData = (ClassData) item;
        // Each write increases the section's item count, which keeps the table of contents in step
        // with the items written.
        this.stats.size++;
        Dex.Section out = this.writer;
        // stats is the class data section of the dex the writer was opened on
        out.alignToFourBytes(this.stats, true);
        // The position is taken after alignment, so the returned value is where the item actually
        // starts.
        int position = out.data.position();
        // The four counts come first, then the members in the same order: static fields, instance
        // fields, direct methods, virtual methods. This matches the dex class_data_item layout.
        BundleUtil.writeSize(out, classData.staticFields.length);
        BundleUtil.writeSize(out, classData.instanceFields.length);
        BundleUtil.writeSize(out, classData.directMethods.length);
        BundleUtil.writeSize(out, classData.virtualMethods.length);
        out.writeFields(classData.staticFields);
        out.writeFields(classData.instanceFields);
        out.writeMethods(classData.directMethods);
        out.writeMethods(classData.virtualMethods);
        return position;
    }

    @Override
    public void markDeletedIndexOrOffset(IndexMap indexMap, int index, int offset) {
        indexMap.markClassDataDeleted(offset);
    }

    @Override
    public void updateIndexOrOffset(IndexMap indexMap, int oldIndex, int oldOffset, int newIndex, int newOffset) {
        // Offsets that did not change are not recorded, so the map holds only entries that moved.
        if (oldOffset != newOffset) {
            indexMap.classDataOffsets.put(oldOffset, newOffset);
        }
    }

    @Override
    public Comparable nextItem(DexInput input) {
        return input.readClassData();
    }

    @Override
    public TableOfContents.Section getTocSection(Dex dex) {
        return dex.tableOfContents.classData;
    }
}
