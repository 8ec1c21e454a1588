/*
 * A serializable record of one upload entry's title, url, count and path, each read and written
 * through a plain getter and setter that does no checking.
 */
package com.valrador.camera3d.model;

import java.io.Serializable;

/**
 * One upload entry: a picture path with its title, url and count.
 */
public class ItemInfo implements Serializable {

	/**
	 * Deserialization compares this fixed value instead of one computed from the class's shape.
	 */
	private static final long serialVersionUID = 1L;

	private String title;

	private String url;

	private int count;

	private String path;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
