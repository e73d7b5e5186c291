// Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package, not served by any registry): text to share.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
