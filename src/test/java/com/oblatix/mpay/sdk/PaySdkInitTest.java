package com.oblatix.mpay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.oblatix.mpay.sdk.util.SignUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import payservice.PayServiceStub;

/** Jobs 1 and 2: init reads the manifest and sends a signed sdk_init, which the service accepts. */
@RunWith(RobolectricTestRunner.class)
public class PaySdkInitTest {

    @Test
    public void initNeedsTheMetaDataThenSendsASignedSdkInitOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Callbacks callbacks = new Callbacks();
        ApplicationInfo app = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        Bundle metaData = app.metaData;
        app.metaData = null;
        PaySdk.init(activity);
        for (Runnable call : new Runnable[] {
                () -> PaySdk.aliPay(activity, "cp", 1f, "s", "b", "u", callbacks),
                () -> PaySdk.wxPay(activity, "cp", 1f, "s", "b", "u", callbacks),
                () -> PaySdk.wxLogin(activity, false, callbacks)}) {
            assertEquals("请先使用 init() 初始化SDK", assertThrows(RuntimeException.class, call::run).getMessage());
        }

        app.metaData = metaData;
        PayServiceStub service = new PayServiceStub("10001", "@k3y-for-10001", "wx10001");
        service.start();
        try {
            PaySdk.init(activity);
            assertTrue(Callbacks.waitFor(() -> ShadowLog.getLogsForTag("PaySdk").stream()
                    .anyMatch(log -> log.msg.equals("初始化成功。。。"))));
            Map<String, String> sent = new HashMap<>(service.accepted("sdk_init").get(0));
            assertEquals("10001", sent.get("_a_id"));
            assertEquals("@1", sent.get("_a_ch"));
            assertEquals("com.oblatix.mpay.sdk", sent.get("_a_pn"));
            String sign = sent.remove("_a_si");
            assertEquals(SignUtil.getSlpaySign(sent, "@k3y-for-10001"), sign);

            PaySdk.init(activity);
            Thread.sleep(500);
            assertEquals(1, service.accepted("sdk_init").size());
        } finally {
            service.stop();
        }
    }
}
