// Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package, not served by any registry): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String transaction;
}
