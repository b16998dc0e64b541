// Stand-in for the WeChat SDK's BaseReq: a request from the app to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * A request to WeChat; transaction matches it with its response.
 */
public abstract class BaseReq {
    public String transaction;

    /** One of ConstantsAPI's command types. */
    public abstract int getType();
}
