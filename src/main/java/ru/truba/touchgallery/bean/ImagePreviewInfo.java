/*
 * Keeps one gallery item's media location, thumbnail, original and content type as public fields,
 * and its size, time, rotation and id as protected fields behind getters and setters. It is
 * Serializable, so instances can be written out and read back whole. setThumbUrl and
 * setMediaThumbUrl write the same field, and getMediaThumbUrl reads it with a fallback to the
 * media location.
 */
package ru.truba.touchgallery.bean;

import java.io.Serializable;

/**
 * An image or video shown in the preview gallery: its media path/URL, thumbnail, original and
 * the values the choosers keep with it.
 */
public class ImagePreviewInfo implements Serializable {

    /**
     * Pinned so the serialized form keeps matching this class; changing it makes instances
     * serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 3190422877624537871L;

    public String mMediaUrl;
    public String mThumbUrl;
    public String mOriginalUrl;
    public String mContentType;
    protected String mMediaSize;
    protected String mMediaTime;
    protected int mRotateDegree;
    protected long mImageId;

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mMediaUrl = mediaUrl;
    }

    /**
     * Falls back to the media itself when no thumbnail was made.
     */
    public String getMediaThumbUrl() {
        // With mThumbUrl null and mMediaUrl "a.jpg" this returns "a.jpg"; an empty thumbnail
        // string is not null, so it is returned as it is.
        return mThumbUrl != null ? mThumbUrl : mMediaUrl;
    }

    /**
     * Writes the same field as setThumbUrl, so either setter changes what both thumbnail getters
     * return.
     */
    public void setMediaThumbUrl(String thumbUrl) {
        this.mThumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.mThumbUrl = thumbUrl;
    }

    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.mOriginalUrl = originalUrl;
    }

    public String getMediaSize() {
        return mMediaSize;
    }

    public void setMediaSize(String mediaSize) {
        this.mMediaSize = mediaSize;
    }

    public String getMediaTime() {
        return mMediaTime;
    }

    public void setMediaTime(String mediaTime) {
        this.mMediaTime = mediaTime;
    }

    public int getRotateDegree() {
        return mRotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.mRotateDegree = rotateDegree;
    }

    public long getImageId() {
        return mImageId;
    }

    public void setImageId(long imageId) {
        this.mImageId = imageId;
    }
}
