/*
 * Callbacks through which a payment reports its outcome, each carrying a PaySdkCode value and a
 * message.
 */
package com.oblatix.mpay.sdk;

public interface PayListener {
    /**
     * 支付成功,20001
     */
    public void onPaySuccess(int code, String msg);

    /**
     * 支付失败
     */
    public void onPayError(int code, String errorMsg);

    /**
     * 支付取消
     */
    public void onPayCancel(int code, String cancelMsg);
}
