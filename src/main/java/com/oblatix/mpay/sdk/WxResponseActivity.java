package com.oblatix.mpay.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The WeChat response entry. WeChat answers by starting &lt;app package&gt;.wxapi.WXEntryActivity
 * (login) and &lt;app package&gt;.wxapi.WXPayEntryActivity (payment); the app declares both as
 * subclasses of this activity. The answer goes to WxLogin.onResp and WxPay.onResp, each of which
 * ignores the other's type.
 */
public class WxResponseActivity extends Activity implements IWXAPIEventHandler {
    /**
     * The WeChat app id that the pay service gave the last login or payment.
     */
    static String wxAppId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, wxAppId).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WxLogin.onResp(resp);
        WxPay.onResp(resp);
        finish();
    }
}
