/*
 * Orders files by modification time, newest first, for FileScanner.scanMediaFiles.
 */
package com.valrador.camera3d.manager.album;

import java.io.File;
import java.util.Comparator;

/**
 * Compare modification times of two files.
 */
/* package */class NewestFirstFileComparator implements Comparator<File> {

	@Override
	public int compare(File lhs, File rhs) {

		return compareFiles(lhs, rhs);
	}

	final FileScanner scanner;

	NewestFirstFileComparator(FileScanner fileScanner) {
		this.scanner = fileScanner;
	}

	/*
	 * sort by newest first.
	 */
	public int compareFiles(File file1, File file2) {

		// Equal times give 0. Otherwise the larger lastModified gives -1. Example: 1000 versus
		// 5000 gives 1, placing the second file first.
		return file1.lastModified() - file2.lastModified() == 0 ? 0 : file1
				.lastModified() > file2.lastModified() ? -1 : 1;
	}
}
