/*
 * Groups several small enums under one Serializable marker interface, so a value from any of them
 * can be passed around or stored as a Category.
 */
package com.norlavex.client.data;

import java.io.Serializable;

public interface Category extends Serializable {

    enum Status implements Category{
        PUBLIC, FIRENDS, HOTS, BULLETIN
    }
    enum User implements Category{
        ALL, METION, DM
    }
    enum Inbox implements Category{
        ALL, COMMENT, METION, DM
    }
    enum Todo implements Category{
        UNDO, DONE, IGNORE
    }
    enum Draft implements Category{
        STATUS, COMMENT, FORWARD
    }
}
