// Stand-in for the WeChat SDK's IWXAPI: the app's handle on WeChat (see WXAPIFactory for how the
// stand-in answers).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Sends requests to WeChat and reads its answers from the intents that start the app's wxapi activities.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
