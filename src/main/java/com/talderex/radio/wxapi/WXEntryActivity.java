/*
 * Receives results from the chat app's SDK: onCreate and onNewIntent pass the intent to
 * handleIntent, which calls back onReq or onResp, and the activity finishes after either.
 */
package com.talderex.radio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The chat app hands its answers to this activity. A granted sign-in posts its code as FMBus event 31,
 * which LoginActivity exchanges for a token.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        // An intent the SDK does not handle would leave an empty activity, so it closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one so getIntent matches what was handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d(TAG, "onResp()->type:" + resp.getType() + " errCode:" + resp.errCode);
        // Only a successful sign-in is forwarded, its code under "code"; failures, cancellations
        // and other response types just close the activity.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Bundle data = new Bundle();
            data.putString("code", ((SendAuth.Resp) resp).code);
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_WECHAT_AUTHORIZE_CALLBACK, data));
        }
        finish();
    }
}
