/*
 * Event without data; receiving its type is the entire signal.
 */
package com.norlavex.client.event;

public class UpdateFileReaderEvent {

    public UpdateFileReaderEvent(){}

}
