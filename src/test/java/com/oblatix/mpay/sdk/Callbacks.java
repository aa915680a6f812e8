package com.oblatix.mpay.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.oblatix.mpay.sdk.model.WxLoginSuccessInfo;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A PayListener and LoginListener that keeps the last callback as text, and the host's part under
 * Robolectric: waiting on the main looper, installing WeChat and playing its answers.
 */
public class Callbacks implements PayListener, LoginListener {
    public volatile String last;
    public WxLoginSuccessInfo user;

    @Override
    public void onPaySuccess(int code, String msg) {
        last = "onPaySuccess " + code + " " + msg;
    }

    @Override
    public void onPayError(int code, String errorMsg) {
        last = "onPayError " + code + " " + errorMsg;
    }

    @Override
    public void onPayCancel(int code, String cancelMsg) {
        last = "onPayCancel " + code + " " + cancelMsg;
    }

    @Override
    public void onLoginSuccess(int code, WxLoginSuccessInfo wxUserInfo) {
        user = wxUserInfo;
        last = "onLoginSuccess " + code + " " + wxUserInfo.getOpenId();
    }

    @Override
    public void onLoginError(int code, String errorMsg) {
        last = "onLoginError " + code + " " + errorMsg;
    }

    @Override
    public void onLoginCancel(int code, String cancelMsg) {
        last = "onLoginCancel " + code + " " + cancelMsg;
    }

    /**
     * Runs the main looper, then until the condition holds, for twenty seconds at most; its clock
     * runs ten times as fast, so the 5 s wait before pay_result passes in half a second.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        int i = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        } while (!condition.getAsBoolean() && ++i < 2000);
        return condition.getAsBoolean();
    }

    /** Runs the action and waits for the callback it leads to. */
    public String next(Runnable action) throws InterruptedException {
        last = null;
        action.run();
        waitFor(() -> last != null);
        return last;
    }


    public static void installWeChat(Context context) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(context.getPackageManager()).installPackage(weChat);
    }

    /** Plays WeChat's part: starts the response entry with its answer, as WeChat starts the app's entry. */
    public static void answerAsWeChat(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Robolectric.buildActivity(WxResponseActivity.class, new Intent().putExtras(extras)).setup();
    }
}
