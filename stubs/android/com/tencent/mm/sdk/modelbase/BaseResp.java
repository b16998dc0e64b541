// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, with its error code.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request; errCode is ErrCode.ERR_OK when it was done.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String transaction;

    /** One of ConstantsAPI's command types. */
    public abstract int getType();
}
