package com.norlavex.client.config;

/**
 * Shared status values.
 */
public class GeneralDef {

    /**
     * Status of a stored attachment whose file is on the server.
     */
    public static final int ATTACHMENT_STATUS_UPLOADED = 1;
}
