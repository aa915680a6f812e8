package com.oblatix.mpay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.oblatix.mpay.sdk.model.BaseInfo;
import com.oblatix.mpay.sdk.model.PayResult;
import com.oblatix.mpay.sdk.model.PayResultInfo;
import com.oblatix.mpay.sdk.util.Md5Util;
import com.oblatix.mpay.sdk.util.SignUtil;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** The rules the jobs rest on: reading the service's reply and Alipay's result, and the sign. */
public class ModelAndSignTest {

    @Test
    public void baseInfoReadsAReplyAndRefusesMalformedJson() {
        BaseInfo reply = BaseInfo.paseJson("{\"code\":\"1000\",\"msg\":\"ok\",\"data\":{\"status\":\"1\"}}");
        assertEquals("1000", reply.getCode());
        assertEquals("ok", reply.getMsg());
        assertEquals("1", PayResultInfo.paseJson(reply.getData()).getStatus());
        assertNull(BaseInfo.paseJson("<html>502 Bad Gateway</html>"));
    }

    @Test
    public void payResultReadsEachPart() {
        PayResult result = new PayResult(
                "resultStatus={9000};memo={done; ok};result={out_trade_no=sl1&sign={x;y}&total=1}");
        assertEquals("9000", result.getResultStatus());
        assertEquals("out_trade_no=sl1&sign={x;y}&total=1", result.getResult());

        PayResult cancelled = new PayResult("memo={resultStatus={9000}};resultStatus={6001};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
        assertEquals("", new PayResult("memo={}").getResultStatus());
    }

    @Test
    public void signCoversSortedNonEmptyParametersAndTheKey() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("price", "990");
        params.put("_a_id", "10001");
        params.put("_a_imei", "");
        params.put("body", null);
        assertEquals(Md5Util.stringToMD5("_a_id=10001&price=990&key=k"), SignUtil.getSlpaySign(params, "k"));
        assertNotEquals(SignUtil.getSlpaySign(params, "k"), SignUtil.getSlpaySign(params, "k2"));
    }
}
