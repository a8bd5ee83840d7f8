// Stand-in for the old chat app SDK: a message shared to the chat app.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** The content of a message: text, music or web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
