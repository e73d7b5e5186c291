package com.norlavex.client.ui.fragment;

import com.norlavex.client.network.exception.WeiboException;

/**
 * A failed API call while refreshing a user's details; carries the server's code like
 * WeiboException.
 */
public class AbsApiException extends WeiboException {

    private static final long serialVersionUID = -5530432553458409573L;

    public AbsApiException(String jsonError, int statusCode) {
        super(jsonError, statusCode);
    }
}
