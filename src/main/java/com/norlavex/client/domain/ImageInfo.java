package com.norlavex.client.domain;

import com.norlavex.client.domain.StatusAttachment.AttachmentType;

import ru.truba.touchgallery.bean.ImagePreviewInfo;

/**
 * One picture or video of the local media store, as the multi-image chooser lists it. Newest
 * first when sorted; equal when the media-store ids match.
 */
public class ImageInfo extends ImagePreviewInfo implements Comparable<ImageInfo> {

    private static final long serialVersionUID = -4399187224683528812L;

    private AttachmentType mImageType = AttachmentType.UNKNOWN;
    private long mModifyDate;

    public AttachmentType getImageType() {
        return mImageType;
    }

    public void setImageType(AttachmentType imageType) {
        this.mImageType = imageType;
    }

    public void setModifyDate(long modifyDate) {
        this.mModifyDate = modifyDate;
    }

    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    @Override
    public int compareTo(ImageInfo another) {
        return mModifyDate < another.mModifyDate ? 1 : (mModifyDate == another.mModifyDate ? 0 : -1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageInfo && ((ImageInfo) o).mImageId == mImageId;
    }

    @Override
    public int hashCode() {
        return (int) (mImageId ^ (mImageId >>> 32));
    }
}
