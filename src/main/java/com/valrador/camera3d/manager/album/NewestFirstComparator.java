/*
 * Orders files by modification time, newest first, for FileScanner.listFilesNewestFirst.
 */
package com.valrador.camera3d.manager.album;

import java.io.File;
import java.util.Comparator;

/**
 * Compare modification times of two files.
 */
/* package */class NewestFirstComparator implements Comparator<File> {

	final FileScanner scanner;

	NewestFirstComparator(FileScanner fileScanner) {
		this.scanner = fileScanner;
	}

	@Override
	public int compare(File lhs, File rhs) {
		return compareFiles(lhs, rhs);
	}

	/*
	 * sort by newest first.
	 */
	public int compareFiles(File file1, File file2) {

		// Example: times 2000 and 1000 give -1, so the newer file sorts first. A missing file
		// reports 0 and sorts last.
		return file1.lastModified() - file2.lastModified() == 0 ? 0 : file1
				.lastModified() > file2.lastModified() ? -1 : 1;
	}
}
