/*
 * Describes a status attachment on top of an image preview base type, adding a tag, two ids, a
 * size and a media kind. The URL constructor stores the URL in the inherited mMediaUrl and marks
 * the kind as IMAGE. Equality compares only mMediaUrl.
 */
package com.norlavex.client.domain;

import java.io.Serializable;

import ru.truba.touchgallery.bean.ImagePreviewInfo;

public class StatusAttachment extends ImagePreviewInfo implements Serializable {
    protected Object mTag;
    protected String mID;
    protected String mServiceID;
    protected long mSize;
    /**
     * Stays UNKNOWN for objects made with the no-argument constructor until setType is called.
     */
    private AttachmentType mType = AttachmentType.UNKNOWN;


    private static final long serialVersionUID = 624248898628709097L;

    public enum AttachmentType {
        IMAGE,
        GIF,
        VIDEO,
        FILE,
        VOICE,
        UNKNOWN // 不确定类型
    }

    public StatusAttachment() {
    }

    public StatusAttachment(String uri) {
        mMediaUrl = uri;
        mType = AttachmentType.IMAGE;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object mTag) {
        this.mTag = mTag;
    }

    public String getID() {
        return mID;
    }

    /**
     * This assigns mID, not mServiceID, whatever the parameter name suggests.
     */
    public void setID(String serviceID) {
        this.mID = serviceID;
    }

    public void setServiceID(String serviceID) {
        this.mServiceID = serviceID;
    }

    public String getServiceID() {
        return mServiceID;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public AttachmentType getType() {
        return mType;
    }

    public void setType(AttachmentType type) {
        this.mType = type;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else {
            // Two attachments are equal when their media URLs match, whatever their ids, size,
            // type or tag.
            return this == object || (object instanceof StatusAttachment && ((StatusAttachment) object).mMediaUrl.equals(this.mMediaUrl));
        }
    }
}
