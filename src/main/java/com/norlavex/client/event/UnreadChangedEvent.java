/*
 * Event wrapping a Count object, readable only through getCount() after construction.
 */
package com.norlavex.client.event;

import com.norlavex.client.domain.Count;

/**
 * 未读数目变化
 */
public class UnreadChangedEvent {
    private Count count;

    public UnreadChangedEvent(Count count){
        this.count = count;
    }

    public Count getCount(){
        return count;
    }


}
