/*
 * Event carrying a Group object in the public mGroup field.
 */
package com.norlavex.client.event;

import com.norlavex.client.domain.Group;

public class UpdateGroupDetailEvent {
    public Group mGroup;

    public UpdateGroupDetailEvent (Group m){
        this.mGroup = m;
    }
}
