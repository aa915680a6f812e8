package com.oblatix.mpay.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblatix.mpay.sdk.model.WxLoginSuccessInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A PayListener and LoginListener that keeps the last callback as text, and the waits a host's
 * main looper needs under Robolectric.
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
     * Runs the main looper until the condition holds, for ten seconds at most; its clock runs ten
     * times as fast, so the 5 s wait before pay_result passes in half a second.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Runs the action and waits for the callback it leads to. */
    public String next(Runnable action) throws InterruptedException {
        last = null;
        action.run();
        waitFor(() -> last != null);
        return last;
    }

}
