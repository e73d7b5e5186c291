/*
 * Event without fields; only its class distinguishes it.
 */
package com.norlavex.client.event;

public class UpdateInboxEvent {

    public UpdateInboxEvent(){}

}
