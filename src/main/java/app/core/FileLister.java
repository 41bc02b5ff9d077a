package app.core;

/** The file list that owns a FileNameComparator (the comparator takes it and keeps nothing of it). */
public class FileLister {
}
