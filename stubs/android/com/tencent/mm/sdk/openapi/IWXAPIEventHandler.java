// Stand-in for the WeChat SDK's IWXAPIEventHandler: what the app's wxapi activities implement to get
// WeChat's answers from IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives WeChat's answer to a request the app sent.
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
