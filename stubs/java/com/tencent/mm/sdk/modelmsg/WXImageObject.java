// Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package, not served by any registry): an image to share.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
