package com.norlavex.client.config;

/**
 * Process-wide state of the signed-in session.
 */
public class GlobalContext {

    private static GlobalContext _instance = null;

    private GlobalContext() {
    }

    public static GlobalContext getInstance() {
        if (_instance == null) {
            _instance = new GlobalContext();
        }
        return _instance;
    }

    /**
     * Key that marks stored files and documents as the current user's: the user id.
     */
    public String getPublicKey() {
        return RuntimeConfig.getUser().getId();
    }
}
