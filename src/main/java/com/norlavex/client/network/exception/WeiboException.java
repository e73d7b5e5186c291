/*
 * Exception for failed network replies. The status-code constructor parses the error body as JSON
 * to fill code and detail_error; they stay -1 and empty when the body is not JSON or lacks the
 * keys.
 */
package com.norlavex.client.network.exception;

import com.norlavex.client.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义网络返回的异常
 */
public class WeiboException extends AbsException {

    private static final long serialVersionUID = -2623309261327598087L;
    /**
     * -1 means no code was parsed or given.
     */
    public int code = -1;
    public String detail_error = "";

    public WeiboException(Exception e) {
        super(e);
    }

    public WeiboException(String hintMsg) {
        super(hintMsg);
    }

    public WeiboException(String jsonError, int statusCode) {
        super(jsonError, statusCode);
        try {
            JSONObject json = new JSONObject(jsonError);
            if (json != null && StringUtils.hasText(jsonError)) {
                // getInt runs before getString, so a body with "code" but no "message" keeps the
                // parsed code while detail_error stays empty; e.g. {"code":21} gives code 21 and
                // detail_error "".
                code = json.getInt("code");
                detail_error = json.getString("message");
            }
        } catch (JSONException e) {
            // 不是json。。啥也不做
        }

    }

    public WeiboException(String jsonError, int statusCode, int code) {
        super(jsonError, statusCode);
        // The code is taken as given and nothing is parsed, so detail_error stays empty.
        this.code = code;
    }

    public WeiboException(String msg, Exception cause) {
        super(msg, cause);
    }

    public WeiboException(String msg, Exception cause, int code) {
        super(msg, cause, code);
    }

    public int getCode() {
        return code;
    }
    
    public String getDetailError() {
        return detail_error;
    }
}
