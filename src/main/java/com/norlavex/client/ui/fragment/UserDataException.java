package com.norlavex.client.ui.fragment;

/**
 * A user's details could not be read or stored.
 */
public class UserDataException extends Exception {

    private static final long serialVersionUID = 2459387127465120845L;
}
