/*
 * Empty marker event; its type alone is the message.
 */
package com.norlavex.client.event;

public class TribeAddedListEvent {
}
