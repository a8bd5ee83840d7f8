// Stand-in for the microblog SDK: the answer to a share, read from the extras the client returns
// (_weibo_resp_errcode: 0 done, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public class SendMessageToWeiboResponse extends BaseResponse {
    public SendMessageToWeiboResponse(Bundle bundle) {
        errCode = bundle.getInt("_weibo_resp_errcode");
        errMsg = bundle.getString("_weibo_resp_errstr");
        transaction = bundle.getString("_weibo_resp_transaction");
    }
}
