/*
 * Event carrying an optional account and password, both null when the no-argument constructor is
 * used.
 */
package com.norlavex.client.event;

/**
 * 关闭找回密码流程的Activity，可携带账号和密码
 */
public class CloseFindPwdActEvent {
    public String account;
    public String password;

    public CloseFindPwdActEvent() {
    }

    public CloseFindPwdActEvent(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
