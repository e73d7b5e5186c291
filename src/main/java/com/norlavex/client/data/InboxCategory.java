/*
 * Lists the inbox tabs, each carrying a fixed display label that getDisplayName returns.
 */
package com.norlavex.client.data;

public enum InboxCategory {

    inbox("提及回复"), mention("提及"), comment("回复");

    private String mDisplayName;

    InboxCategory(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
