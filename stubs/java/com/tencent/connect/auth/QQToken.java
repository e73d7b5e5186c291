// Stand-in for the QQ open SDK (not served by any registry): the app's QQ session (never signed in here).
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
