package com.valrador.camera3d.model;

import java.io.Serializable;

/**
 * One local (or listed remote) picture or video of the gallery. Passed between screens in the
 * "imagelist" extra, so it is serializable. Items are used as map keys by identity.
 */
public class StereoImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	// MediaStore _ID, or the uploader name of a remote item
	public String name;

	// absolute path or http url
	public String imagePath;

	public String thumbPath;

	// 是否是视频
	public boolean checked = false;

	// 是否被选中
	public boolean selected = false;

	// last modified, in seconds
	public long timestamp;

	/**
	 * No equals or hashCode is defined, so two items with the same path are still different map
	 * keys.
	 */
	public StereoImageItem() {

	}
}
