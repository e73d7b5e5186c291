/*
 * Adds video fields to Picture. The constructor copies every Picture field from an existing
 * picture and leaves videoSize null and hasVideo false.
 */
package com.norlavex.client.domain;

public class PictureMedia extends Picture {
	private static final long serialVersionUID = 1L;
	public static final int PICTURE_TYPE_THUMBNAIL = 0;
	public static final int PICTURE_TYPE_MIDDLE    = 1;
	public static final int PICTURE_TYPE_ORIGINAL  = 2;
	public static final int PICTURE_TYPE_314       = 4;

	public String videoSize;
	public boolean hasVideo;

	public PictureMedia(Picture pictureInfo) {
		this.thumbnail_pic = pictureInfo.thumbnail_pic;
		this.original_pic = pictureInfo.original_pic;
		this.bmiddle_pic = pictureInfo.bmiddle_pic;
		this.contentType = pictureInfo.contentType;
		this.fileId = pictureInfo.fileId;
		this.fileName = pictureInfo.fileName;
		this.picDegree = pictureInfo.picDegree;
	}
}
