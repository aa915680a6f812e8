package com.oblatix.mpay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import payservice.PayServiceStub;

/** Job 3: Alipay payment through PaySdk, against the pay service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AliPayTest extends AppWithPayService {
    private String aliPay(String orderId, float price, String resultStatus, String orderStatus) throws Exception {
        PayTask.setNextResultStatus(resultStatus);
        callbacks.last = null;
        PaySdk.aliPay(activity, orderId, price, "coins", "100 coins", "u1", callbacks);
        if (orderStatus != null) {
            Callbacks.waitFor(() -> service.order(orderId) != null);
            service.order(orderId).status = orderStatus;
        }
        Callbacks.waitFor(() -> callbacks.last != null);
        return callbacks.last;
    }

    @Test
    public void aliPaySucceedsWhenTheServiceConfirmsThePayment() throws Exception {
        assertEquals("onPaySuccess 20001 支付成功", aliPay("cp-1", 9.9f, "9000", "1"));
        assertEquals("990", service.order("cp-1").price);
        List<Map<String, String>> checks = service.accepted("pay_result");
        assertEquals(service.order("cp-1").slOrderId, checks.get(checks.size() - 1).get("slOrderId"));
    }

    @Test
    public void aliPayReportsEachOtherOutcome() throws Exception {
        assertEquals("onPayCancel 20003 ", aliPay("cp-2", 1f, null, null));
        assertEquals("onPayCancel 20004 用户未付款", aliPay("cp-3", 1f, "8000", null));
        assertEquals("onPayError 20002 支付失败", aliPay("cp-4", 1f, "6004", "2"));
        assertEquals("onPayError 20002 ", aliPay("cp-5", 1f, "4000", null));
        assertEquals("onPayError 10000 ", aliPay("cp-6", 1f, "5000", null));
        assertEquals(2, service.accepted("pay_result").size());
    }

    @Test
    public void aliPayReportsServiceAndNetworkErrors() throws Exception {
        service.stop();
        service = new PayServiceStub("10001", "another key", "wx10001");
        service.start();
        assertEquals("onPayError 10003 签名错误", aliPay("cp-7", 1f, "9000", null));

        String port = System.getProperty("https.proxyPort");
        service.stop();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        assertTrue(aliPay("cp-8", 1f, "9000", null).startsWith("onPayError 10001 "));
        service.start();

        service.stall("alipay_info");
        assertTrue(aliPay("cp-9", 1f, "9000", null).endsWith("Read timed out"));
    }
}
