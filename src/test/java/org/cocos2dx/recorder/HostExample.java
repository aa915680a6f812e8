package org.cocos2dx.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.oblatix.mpay.sdk.Callbacks;
import com.oblatix.mpay.sdk.PaySdk;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.cocos2dx.lua.Carema;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import payservice.PayServiceStub;

/**
 * The README's example, not part of the test run: does the app's and the game's part under
 * Robolectric and prints what comes back. Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        PayServiceStub service = new PayServiceStub("10001", "@k3y-for-10001", "wx10001");
        service.start();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        Callbacks callbacks = new Callbacks();
        PaySdk.init(app);

        PayTask.setNextResultStatus("9000");
        PaySdk.aliPay(app, "order-1", 9.9f, "coins", "100 coins", "user-1", callbacks);
        Callbacks.waitFor(() -> service.order("order-1") != null);
        service.order("order-1").status = "1";
        Callbacks.waitFor(() -> callbacks.last != null);
        System.out.println("aliPay of 9.9 (" + service.order("order-1").price + " fen): " + callbacks.last);

        Callbacks.installWeChat(app);
        service.registerAuthCode("code-1", "openid-1", "Nick", 1, "http://head.example/1.png");
        callbacks.last = null;
        PaySdk.wxLogin(app, false, callbacks);
        Callbacks.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Bundle request = shadowOf(app).getNextStartedActivity().getExtras();
        System.out.println("WeChat asked: scope " + request.getString("scope") + ", state " + request.getString("state"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code-1";
        Callbacks.answerAsWeChat(resp);
        Callbacks.waitFor(() -> callbacks.last != null);
        System.out.println("wxLogin: " + callbacks.last + " (" + callbacks.user.getNickName() + ")");
        service.stop();

        GaussRecorderActivity recorder = Robolectric.buildActivity(GaussRecorderActivity.class).setup().get();
        System.out.println("the game was told: " + Carema.audioFile());
        File folder = new File(Carema.audioFile()).getParentFile();
        File recording = GaussRecorderActivityTest.record(folder);
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> played.addAndGet(audioData.length / 2));
        GaussRecorderActivity.starPlay();
        Callbacks.waitFor(() -> recorder.splayer != null && !recorder.splayer.isPlay);
        System.out.println("recording: " + recording.length() + " bytes; played " + played.get() + " samples (8000 a second)");
    }
}
