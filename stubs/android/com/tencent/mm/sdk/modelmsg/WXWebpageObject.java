// Stand-in for the WeChat SDK's WXWebpageObject: a web page as a shared message's content.
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page to share, by its address.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
