package com.norlavex.client.update;

/**
 * A one-time data migration run after the app is upgraded.
 */
public interface upgradTask {

    /**
     * True when there is old data to migrate.
     */
    boolean hasUpgrad();

    void upgrad();
}
