/*
 * Maps the video and photo media kinds to fixed integer codes, 0 and 1.
 */
package com.norlavex.client.data;

public enum MultiMediaType {

    MEDIA_TYPE_VIDEO(0), MEDIA_TYPE_PHOTO(1);

    private int type;

    MultiMediaType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
