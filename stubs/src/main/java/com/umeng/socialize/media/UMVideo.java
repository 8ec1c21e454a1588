// Stand-in for the Umeng social share SDK, which can't be had here: a video to share, given as a
// URL string.
package com.umeng.socialize.media;

public class UMVideo {
	public UMVideo(String url) {
	}
}
