package com.norlavex.client.ui.fragment;

/**
 * In-memory details of the signed-in user. hasRead == 1 makes the user search show the whole
 * stored recent-colleague list; it starts at 0.
 */
public class UserInfo {

    private int hasRead = 0;

    public int getHasRead() {
        return hasRead;
    }
}
