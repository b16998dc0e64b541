// Stand-in for the WeChat SDK's WXMediaMessage: a message to share, with its title, thumbnail and content.
package com.tencent.mm.sdk.modelmsg;

/**
 * A message shared through WeChat.
 */
public class WXMediaMessage {

    /** Content of a message, e.g. a web page. */
    public interface IMediaObject {
    }

    public String title;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
