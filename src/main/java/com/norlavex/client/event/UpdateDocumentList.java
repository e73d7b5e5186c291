package com.norlavex.client.event;

/**
 * Posted after a downloaded document is saved, so document lists reload.
 */
public class UpdateDocumentList {

    public UpdateDocumentList() {
    }
}
