// Stand-in for the Xiaomi push SDK (not served by any registry): a pushed message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private final String content;
    private final String title;
    private final int passThrough;

    MiPushMessage(String content, String title, int passThrough) {
        this.content = content;
        this.title = title;
        this.passThrough = passThrough;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    /** 1 for a pass-through message, 0 for a notification message. */
    public int getPassThrough() {
        return passThrough;
    }
}
