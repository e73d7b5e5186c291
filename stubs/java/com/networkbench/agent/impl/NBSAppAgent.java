// Stand-in for the networkbench APM agent SDK (not served by any registry): the agent start does nothing.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

    public static NBSAppAgent setLicenseKey(String key) {
        return new NBSAppAgent();
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public void start(Context context) {
    }
}
