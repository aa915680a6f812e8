package com.oblatix.mpay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 to 6: WeChat payment and login, WeChat's answers coming through the response entry. */
@RunWith(RobolectricTestRunner.class)
public class WxTest extends AppWithPayService {
    /** The request the SDK handed to WeChat, or null when none came. */
    private Bundle requestToWeChat() throws InterruptedException {
        Callbacks.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || callbacks.last != null);
        Intent request = shadowOf(activity).getNextStartedActivity();
        return request == null ? null : request.getExtras();
    }

    /** WeChat answers through the response entry; returns the callback that follows. */
    private String answer(BaseResp resp, int errCode) throws InterruptedException {
        resp.errCode = errCode;
        resp.errStr = "answer " + errCode;
        return callbacks.next(() -> Callbacks.answerAsWeChat(resp));
    }

    private Bundle wxPay(String orderId) throws InterruptedException {
        callbacks.last = null;
        PaySdk.wxPay(activity, orderId, 6f, "coins", "60 coins", "u1", callbacks);
        return requestToWeChat();
    }

    @Test
    public void wxPayGoesThroughWeChatAndTheService() throws Exception {
        assertNull(wxPay("cp-1"));
        assertEquals("onPayError 20002 微信未安装，支付失败", callbacks.last);

        Callbacks.installWeChat(activity);
        Bundle request = wxPay("cp-2");
        assertEquals(service.order("cp-2").prepayId, request.getString("prepayId"));
        assertEquals("wx10001", request.getString("appId"));
        assertEquals("600", service.order("cp-2").price);
        service.order("cp-2").status = "1";
        assertEquals("onPaySuccess 20001 支付成功", answer(new PayResp(), 0));

        wxPay("cp-3");
        assertEquals("onPayCancel 20004 用户未付款", answer(new PayResp(), 0));
        wxPay("cp-4");
        assertEquals("onPayCancel 20003 answer -2", answer(new PayResp(), -2));
    }

    @Test
    public void wxLoginAuthorisesOnceThenUsesTheSavedToken() throws Exception {
        Callbacks.installWeChat(activity);
        service.registerAuthCode("code-1", "openid-1", "Nick", 2, "http://head/1");
        PaySdk.wxLogin(activity, false, callbacks);
        Bundle request = requestToWeChat();
        assertEquals("snsapi_userinfo", request.getString("scope"));
        assertFalse(request.getString("state").isEmpty());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-1";
        assertEquals("onLoginSuccess 30001 openid-1", answer(resp, BaseResp.ErrCode.ERR_OK));
        assertEquals("Nick", callbacks.user.getNickName());
        assertEquals(2, callbacks.user.getSex());
        assertEquals("http://head/1", callbacks.user.getHeadUrl());
        assertFalse(activity.getSharedPreferences("__slsdk_data__", 0).getString("wxRefreshToken", "").isEmpty());

        assertEquals("onLoginSuccess 30001 openid-1", callbacks.next(() -> PaySdk.wxLogin(activity, false, callbacks)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        callbacks.last = null;
        PaySdk.wxLogin(activity, true, callbacks);
        assertNotNull(requestToWeChat());
        assertEquals("", activity.getSharedPreferences("__slsdk_data__", 0).getString("wxRefreshToken", ""));
    }

    @Test
    public void wxLoginReportsRefusals() throws Exception {
        Callbacks.installWeChat(activity);
        int[] errCodes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_OK};
        String[] outcomes = {"onLoginCancel 30003 用户取消登录", "onLoginError 30002 用户拒绝授权", "onLoginError 10003 授权码无效"};
        for (int i = 0; i < errCodes.length; i++) {
            callbacks.last = null;
            PaySdk.wxLogin(activity, true, callbacks);
            requestToWeChat();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "unknown-code";
            assertEquals(outcomes[i], answer(resp, errCodes[i]));
        }
    }
}
