/*
 * Event pairing a Topic with an int style; the constructor always overwrites the -1 initializer.
 */
package com.norlavex.client.event;

import com.norlavex.client.domain.Topic;

public class TopicUpdateEvent {

    public int style = -1;

    public Topic mTopic;

    public TopicUpdateEvent(int style, Topic mTopic) {
        this.style = style;
        this.mTopic = mTopic;
    }
}
