/*
 * Runs one Alipay payment from order request to confirmed result. pay() shows a loading dialog and
 * asks the backend for signed order data. netListener parses the reply and, on code 1000, runs the
 * blocking PayTask.pay on a new thread. The raw result is posted to aliHandler, which reports
 * cancel and failure statuses straight to the PayListener; for the statuses it routes to
 * payResult, it waits 5000 ms and runs payRun to ask the backend for the final state. aliPayInfo
 * is the shared state: netListener sets it, then the payment thread and payRun read it.
 */
package com.oblatix.mpay.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.oblatix.mpay.sdk.http.HttpUtil;
import com.oblatix.mpay.sdk.http.NetListener;
import com.oblatix.mpay.sdk.model.AliPayInfo;
import com.oblatix.mpay.sdk.model.BaseInfo;
import com.oblatix.mpay.sdk.model.PayResult;
import com.oblatix.mpay.sdk.model.PayResultInfo;
import com.oblatix.mpay.sdk.util.DialogUtil;

/**
 * One instance serves a single payment; PaySdk.aliPay creates it and calls pay() once.
 */
public class AliPay {
    /**
     * Replaced by pay() and payResult(); each network callback dismisses it only while it is still
     * showing.
     */
    private Dialog loadDialog;

    private String cpOrderId;
    private float price;
    private String subject;
    private String body;
    private String userId;

    private PayListener payListener;
    private Activity activity;
    /**
     * Null until the order reply parses; payRun reads its slOrderId and is only reached after this
     * is set, because payResult is called from aliHandler after PayTask has used it.
     */
    private AliPayInfo aliPayInfo;
    private NetListener netListener = new NetListener() {

        @Override
        public void onSuccess(String data) {
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }

            // A reply that BaseInfo cannot parse yields null and is reported as a JSON error.
            BaseInfo baseBean = BaseInfo.paseJson(data);
            if (baseBean == null) {
                payListener.onPayError(PaySdkCode.CODE_ERROR_JSONERROR,
                        "json 解析错误...");
            } else {
                // The code arrives as text; a non-numeric value such as "abc" is reported as a
                // JSON error and returns before the switch.
                int status = 0;
                try {
                    status = Integer.parseInt(baseBean.getCode());
                } catch (Exception e) {
                    payListener.onPayError(PaySdkCode.CODE_ERROR_JSONERROR,
                            "json 解析错误...");
                    return;
                }
                // 1000 is the only code that proceeds; any other number, e.g. 1001, passes the
                // server's own message on as CODE_ERROR_SERVERERROR.
                switch (status) {
                    case 1000:
                        aliPayInfo = AliPayInfo.paseJson(baseBean.getData());
                        if (aliPayInfo == null) {
                            payListener.onPayError(
                                    PaySdkCode.CODE_ERROR_JSONERROR,
                                    "json 解析错误...");
                        } else {
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on its own
                            // thread rather than on the thread that delivered this reply.
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(activity);
                                    String result = alipay.pay(
                                            aliPayInfo.getPayInfo(), true);

                                    // The result string goes back through aliHandler so the
                                    // listener is called on the handler's thread, not on this
                                    // worker thread.
                                    Message msg = Message.obtain();
                                    msg.obj = result;
                                    aliHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                        break;

                    default:
                        payListener.onPayError(
                                PaySdkCode.CODE_ERROR_SERVERERROR,
                                baseBean.getMsg());
                        break;
                }
            }

        }

        @Override
        public void onError(String errorMsg) {
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            payListener.onPayError(PaySdkCode.CODE_ERROR_NETERROR, errorMsg);
        }
    };
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructed this AliPay; payResult also uses it to schedule payRun.
     */
    Handler aliHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // PayResult splits the raw string into a status and a message; TextUtils.equals below
            // is null-safe, so a missing status falls through to the final else.
            PayResult payResult = new PayResult((String) msg.obj);
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();

            // “9000”、“8000”、“6004”均向服务器查询最终支付结果
            if (TextUtils.equals(resultStatus, "9000")) {
                // payResult(5000) shows a confirmation dialog and schedules payRun 5000 ms later;
                // no listener method is called at this point.
                payResult(5000);
            } else if (TextUtils.equals(resultStatus, "8000")) {
                payResult(5000);
            } else if (TextUtils.equals(resultStatus, "4000")) {
                // 4000 maps to CODE_PAY_ERROR, 6001 to a cancel and 6002 to CODE_ERROR_NETERROR,
                // each carrying the client result message.
                payListener.onPayError(PaySdkCode.CODE_PAY_ERROR, resultInfo);
            } else if (TextUtils.equals(resultStatus, "6001")) {
                payListener.onPayCancel(PaySdkCode.CODE_PAY_CANCEL, resultInfo);
            } else if (TextUtils.equals(resultStatus, "6002")) {
                payListener.onPayError(PaySdkCode.CODE_ERROR_NETERROR,
                        resultInfo);
            } else if (TextUtils.equals(resultStatus, "6004")) {
                payResult(5000);
            } else {
                // 其它值就可以判断为支付失败
                payListener.onPayError(PaySdkCode.CODE_ERROR_OTHER, resultInfo);
            }
        }
    };
    /**
     * Asks the backend for the final state of aliPayInfo's slOrderId; the reply is checked the
     * same way as netListener's before its status field is read.
     */
    private Runnable payRun = new Runnable() {

        @Override
        public void run() {
            HttpUtil.payResult(new NetListener() {

                @Override
                public void onSuccess(String data) {
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }

                    BaseInfo baseBean = BaseInfo.paseJson(data);
                    if (baseBean == null) {
                        payListener.onPayError(
                                PaySdkCode.CODE_ERROR_JSONERROR, "json 解析错误...");
                    } else {
                        int status = 0;
                        try {
                            status = Integer.parseInt(baseBean.getCode());
                        } catch (Exception e) {
                            payListener
                                    .onPayError(PaySdkCode.CODE_ERROR_JSONERROR,
                                            "json 解析错误...");
                            return;
                        }
                        switch (status) {
                            case 1000:
                                PayResultInfo payResultInfo = PayResultInfo
                                        .paseJson(baseBean.getData());
                                if (payResultInfo == null) {
                                    payListener.onPayError(
                                            PaySdkCode.CODE_ERROR_JSONERROR,
                                            "json 解析错误...");
                                } else {
                                    // Status "0" is reported as an unpaid cancel
                                    // (CODE_PAY_NOPAY_CANCEL), "1" as success and "2" as failure;
                                    // any other status value matches no branch and no listener
                                    // method is called.
                                    if (TextUtils.equals(
                                            payResultInfo.getStatus(), "0")) {
                                        payListener.onPayCancel(
                                                PaySdkCode.CODE_PAY_NOPAY_CANCEL,
                                                "用户未付款");
                                    } else if (TextUtils.equals(
                                            payResultInfo.getStatus(), "1")) {
                                        payListener.onPaySuccess(
                                                PaySdkCode.CODE_PAY_SUCCESS,
                                                "支付成功");
                                    } else if (TextUtils.equals(
                                            payResultInfo.getStatus(), "2")) {
                                        payListener.onPayError(
                                                PaySdkCode.CODE_PAY_ERROR,
                                                "支付失败");
                                    }
                                }
                                break;
                            default:
                                payListener
                                        .onPayError(
                                                PaySdkCode.CODE_ERROR_SERVERERROR,
                                                baseBean.getMsg());
                                break;
                        }
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    payListener.onPayError(PaySdkCode.CODE_ERROR_NETERROR,
                            errorMsg);
                }
            }, aliPayInfo.getSlOrderId());
        }
    };

    /**
     * Package-private, so payments start only through PaySdk; the arguments are stored unchecked
     * and sent to the backend by pay().
     */
    AliPay(PayListener payListener, String cpOrderId, float price,
           String subject, String body, String userId, Activity activity) {
        super();
        this.payListener = payListener;
        this.cpOrderId = cpOrderId;
        this.price = price;
        this.subject = subject;
        this.body = body;
        this.userId = userId;
        this.activity = activity;
    }

    /**
     * 查询支付结果
     */
    private void payResult(long time) {
        // The confirmation dialog stays up until payRun's reply arrives; the earlier dialog was
        // already dismissed when the order reply came in.
        loadDialog = DialogUtil.createLoadingDialog(activity, "支付结果确认中，请稍后...");
        loadDialog.show();
        // time is in milliseconds; payRun runs on aliHandler's thread after that delay.
        aliHandler.postDelayed(payRun, time);
    }

    void pay() {
        // The dialog stays up until netListener receives a reply or an error.
        loadDialog = DialogUtil.createLoadingDialog(activity, "Loading...");
        loadDialog.show();
        HttpUtil.getAlipayInfo(netListener, cpOrderId, price, subject, body,
                userId);
    }

}
