/*
 * Serializable value object for one stereo image or video: its paths, cloud id, upload time, a
 * stereo adjustment value, a left-right swap flag, and selection and video flags. Fields are
 * public and set directly. The constructors fill only the path, together with either the
 * adjustment and swap flag or the video flag.
 */
package com.valrador.camera3d.manager.thrift;

import java.io.Serializable;

public class StereoImageItem implements Serializable {

	private static final long serialVersionUID = -2367438677699783556L;

	public long itemId;

	public int cloudId;

	public String remark = null;

	public String thumbPath = null;

	public String imagePath;

	public String uploadTime;

	// 立体图片调节值的调整
	public float adjust;

	// 是否需要左右翻转
	public boolean lrSwitch;
	// 是否被选中
	public boolean selected = false;

	public boolean video = false;
	
	public StereoImageItem() {

	}

	public StereoImageItem(String url, float value, boolean flag) {
		this.imagePath = url;
		this.adjust = value;
		this.lrSwitch = flag;
	}

	public StereoImageItem(String path, boolean isVideo) {
		this.imagePath = path;
		this.video = isVideo;
	}

	@Override
	public String toString() {
		return "StereoImageItem [mImagePath=" + imagePath + ", adjust="
				+ adjust + ", l_r_switch=" + lrSwitch + "]";
	}

}
