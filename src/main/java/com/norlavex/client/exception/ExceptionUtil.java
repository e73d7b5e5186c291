/*
 * Turns an AbsException into display text, shown as a toast by commonWeiboExceptionProcess, and
 * into a numeric code.
 */
package com.norlavex.client.exception;

import android.content.Context;

import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

public class ExceptionUtil {

    public static void commonWeiboExceptionProcess(Context context, AbsException e) {
        ToastUtils.showMessage(context, getWeiboExceptionMsg(e));
    }

    /**
     * Tries the registered code text, then detail_error, then the timeout text when code is -1. An
     * unregistered 99999 with empty detail_error returns that empty value.
     */
    public static String getWeiboExceptionMsg(AbsException e) {
        if (e instanceof WeiboException) {
            String code_msg = ExceptionCodeMessage.getCodeMsg(((WeiboException) e).code);
            if (VerifyTools.isEmpty(code_msg)) {
                code_msg = ((WeiboException) e).detail_error;
            }
            // code -1 means the request timed out
            if (VerifyTools.isEmpty(code_msg) && ((WeiboException) e).code == -1) {
                code_msg = "请求超时";
            }
            return code_msg;
        } else {
            return "系统异常";
        }
    }

    /**
     * Returns -1 for other exception types, the value treated as a timeout above.
     */
    public static int getWeiboExceptionCode(AbsException e) {
        return e instanceof WeiboException ? ((WeiboException) e).code : -1;
    }
}
