// Stand-in for the old chat app SDK (com.tencent.mm.sdk, not published): hands every call on to the served
// open SDK of the chat app (com.tencent.mm.opensdk), its successor, translating the old request classes.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final com.tencent.mm.opensdk.openapi.IWXAPI api =
                com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId, checkSignature);
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return api.registerApp(id);
            }

            @Override
            public void unregisterApp() {
                api.unregisterApp();
            }

            @Override
            public boolean isWXAppInstalled() {
                return api.isWXAppInstalled();
            }

            @Override
            public int getWXAppSupportAPI() {
                return api.getWXAppSupportAPI();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                com.tencent.mm.opensdk.modelbase.BaseReq converted = convert(req);
                // A request of any type that convert does not translate gives false here and never
                // reaches the chat app, while the old SDK sends its other request types, such as
                // its business ones, itself.
                return converted != null && api.sendReq(converted);
            }
        };
    }

    private static com.tencent.mm.opensdk.modelbase.BaseReq convert(BaseReq req) {
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            com.tencent.mm.opensdk.modelmsg.SendAuth.Req out = new com.tencent.mm.opensdk.modelmsg.SendAuth.Req();
            out.transaction = auth.transaction;
            out.scope = auth.scope;
            out.state = auth.state;
            return out;
        }
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req send = (SendMessageToWX.Req) req;
            com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req out =
                    new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
            out.transaction = send.transaction;
            out.scene = send.scene == SendMessageToWX.Req.WXSceneTimeline
                    ? com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline
                    : com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;
            out.message = convert(send.message);
            return out;
        }
        return null;
    }

    private static com.tencent.mm.opensdk.modelmsg.WXMediaMessage convert(WXMediaMessage message) {
        com.tencent.mm.opensdk.modelmsg.WXMediaMessage out = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage();
        out.title = message.title;
        out.description = message.description;
        out.thumbData = message.thumbData;
        // A message whose object is none of these three kinds goes on with no media object, while
        // the old SDK also carries image, video and other message objects.
        if (message.mediaObject instanceof WXTextObject) {
            com.tencent.mm.opensdk.modelmsg.WXTextObject text = new com.tencent.mm.opensdk.modelmsg.WXTextObject();
            text.text = ((WXTextObject) message.mediaObject).text;
            out.mediaObject = text;
        } else if (message.mediaObject instanceof WXMusicObject) {
            com.tencent.mm.opensdk.modelmsg.WXMusicObject music = new com.tencent.mm.opensdk.modelmsg.WXMusicObject();
            music.musicUrl = ((WXMusicObject) message.mediaObject).musicUrl;
            music.musicDataUrl = ((WXMusicObject) message.mediaObject).musicDataUrl;
            out.mediaObject = music;
        } else if (message.mediaObject instanceof WXWebpageObject) {
            com.tencent.mm.opensdk.modelmsg.WXWebpageObject page = new com.tencent.mm.opensdk.modelmsg.WXWebpageObject();
            page.webpageUrl = ((WXWebpageObject) message.mediaObject).webpageUrl;
            out.mediaObject = page;
        }
        return out;
    }
}
