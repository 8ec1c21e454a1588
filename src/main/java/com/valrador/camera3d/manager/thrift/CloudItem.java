package com.valrador.camera3d.manager.thrift;

/**
 * One picture of the cloud folder, as listed by DirectoryListTask and cached in cloud.db. Two items
 * are the same picture when they have the same cloud id, so lists of them can be merged.
 */
public class CloudItem extends StereoImageItem {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object o) {
		// Only cloudId counts; path, name and every other field are ignored.
		return o instanceof CloudItem && ((CloudItem) o).cloudId == cloudId;
	}

	@Override
	public int hashCode() {
		// The id itself, so equal items always share a hash, as HashSet and HashMap need.
		return cloudId;
	}
}
