/*
 * Serializable image record, so lists of it can travel in Intent extras.
 */
package ru.truba.touchgallery.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable{
    public String mName;
    public String mUrl;
    public String mContentType;
}
