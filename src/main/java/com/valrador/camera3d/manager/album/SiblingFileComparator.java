/*
 * Orders the files collected by SiblingsLoadTask by modification time, newest first.
 */
package com.valrador.camera3d.manager.album;

import java.io.File;
import java.util.Comparator;

/**
 * Compare modification times of two files (newest first).
 */
/* package */class SiblingFileComparator implements Comparator<File> {

    final SiblingsLoadTask task;

    SiblingFileComparator(SiblingsLoadTask task) {
        this.task = task;
    }

    @Override
    public int compare(File lhs, File rhs) {
        return compareFiles(lhs, rhs);
    }

    public int compareFiles(File file1, File file2) {
        // Example: times 2000 and 1000 give -1, so the newer file comes first. Equal times give 0,
        // and the stable sort keeps scan order.
        return file1.lastModified() - file2.lastModified() == 0 ? 0
                : file1.lastModified() > file2.lastModified() ? -1 : 1;
    }
}
