package com.norlavex.client.network.exception;

/**
 * Base of the app's checked exceptions. msg holds the text or the server's error body, statusCode
 * the HTTP status (-1 when there was none).
 */
public class AbsException extends Exception {

    private static final long serialVersionUID = 3717435104424734461L;

    /**
     * Server code for "user does not exist".
     */
    public static final int NO_USER_ERROR = 40008;

    public String msg;
    public int statusCode = -1;

    public AbsException(Exception e) {
        super(e);
        msg = e.getMessage();
    }

    public AbsException(String msg) {
        super(msg);
        this.msg = msg;
    }

    public AbsException(String msg, int statusCode) {
        super(msg);
        this.msg = msg;
        this.statusCode = statusCode;
    }

    public AbsException(String msg, Exception cause) {
        super(msg, cause);
        this.msg = msg;
    }

    public AbsException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.msg = msg;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMsg() {
        return msg;
    }
}
