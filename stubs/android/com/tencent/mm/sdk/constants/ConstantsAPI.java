// Stand-in for the WeChat SDK's ConstantsAPI: the command types of the requests the app sends.
package com.tencent.mm.sdk.constants;

/**
 * Command types of WeChat requests and responses.
 */
public interface ConstantsAPI {
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
