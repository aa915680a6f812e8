/*
 * Runs one in-app payment through the WeChat SDK. pay shows a loading dialog and asks the server
 * for signed order data, and netListener turns a code 1000 reply into a PayReq for the installed
 * client. The client's answer comes back through the static onResp. On success, onResp waits five
 * seconds and then payRun asks the server for the order status. State is kept in static fields so
 * these static callbacks can reach it, and clean clears most of it after each final outcome, so
 * pay must run before onResp.
 */
package com.oblatix.mpay.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;

import com.oblatix.mpay.sdk.http.HttpUtil;
import com.oblatix.mpay.sdk.http.NetListener;
import com.oblatix.mpay.sdk.model.BaseInfo;
import com.oblatix.mpay.sdk.model.PayResultInfo;
import com.oblatix.mpay.sdk.model.WxPayInfo;
import com.oblatix.mpay.sdk.util.DialogUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPay {

	private static String cpOrderId;
	private float price;
	private String subject;
	private String body;
	private String userId;

	/**
	 * Set on a 1000 reply and read later by the static payRun for its order id, so it has to
	 * outlive this instance's callback.
	 */
	static WxPayInfo wxPayInfo;

	static PayListener payListener;

	static Dialog loadDialog;

	/**
	 * Static because the static payResult needs it to build the confirmation dialog.
	 */
	private static Activity activity;

	private IWXAPI api;

	WxPay(PayListener payListener, String cpOrderId, float price, String subject, String body, String userId, Activity activity) {

		WxPay.payListener = payListener;
		WxPay.cpOrderId = cpOrderId;
		this.price = price;
		this.subject = subject;
		this.body = body;
		this.userId = userId;
		WxPay.activity = activity;
	}

	void pay() {

		loadDialog = DialogUtil.createLoadingDialog(activity, "Loading...");
		loadDialog.show();
		// 下单
		HttpUtil.getWxpayInfo(netListener, cpOrderId, price, subject, body, userId);
	}

	/**
	 * Drops the activity, listener, order id and dialog after a final outcome; wxPayInfo and
	 * WxResponseActivity.wxAppId are left as they are.
	 */
	static void clean() {
		activity = null;
		payListener = null;
		cpOrderId = null;
		loadDialog = null;
	}

	private NetListener netListener = new NetListener() {

		@Override
		public void onSuccess(String json) {

			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// Envelope or code parse failures are reported as JSON errors, and any code other than
			// 1000 passes the server's own message to the listener.
			BaseInfo bi = BaseInfo.paseJson(json);
			if (bi == null) {
				payListener.onPayError(PaySdkCode.CODE_ERROR_JSONERROR, "json 解析错误...");
				clean();
				return;
			}
			int code = 0;
			try {
				code = Integer.parseInt(bi.getCode());
			} catch (Exception e) {
				payListener.onPayError(PaySdkCode.CODE_ERROR_JSONERROR, "json 解析错误...");
				clean();
				return;
			}

			switch (code) {
			case 1000:
				// 成功
				wxPayInfo = WxPayInfo.paseJson(bi.getData());
				if (wxPayInfo == null) {
					payListener.onPayError(PaySdkCode.CODE_ERROR_JSONERROR, "json 解析错误...");
					clean();
					return;
				}
				// Registers the app id taken from the server reply and copies it to
				// WxResponseActivity.
				api = WXAPIFactory.createWXAPI(activity, wxPayInfo.getAppId());
				api.registerApp(wxPayInfo.getAppId());
				WxResponseActivity.wxAppId = wxPayInfo.getAppId();
				// With no client installed, the request cannot be handed over, so the flow ends
				// here with a pay error.
				if (!api.isWXAppInstalled()) {
					payListener.onPayError(PaySdkCode.CODE_PAY_ERROR, "微信未安装，支付失败");
					clean();
					return;
				}
				PayReq req = new PayReq();
				req.appId = wxPayInfo.getAppId();
				req.partnerId = wxPayInfo.getPartnerId();
				req.prepayId = wxPayInfo.getPrepayId();
				req.nonceStr = wxPayInfo.getNonceStr();
				req.timeStamp = wxPayInfo.getTimestamp();
				req.packageValue = wxPayInfo.getPackageX();
				req.sign = wxPayInfo.getSign();
				// No outcome is reported yet; the listener hears only after onResp and the server
				// check, so state is not cleared here.
				api.sendReq(req);
				break;
			default:
				payListener.onPayError(PaySdkCode.CODE_ERROR_SERVERERROR, bi.getMsg());
				clean();
				break;
			}
		}

		@Override
		public void onError(String err) {

			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			payListener.onPayError(PaySdkCode.CODE_ERROR_NETERROR, err);
			clean();
		}
	};

	static void onResp(BaseResp resp) {

		// Only pay responses are handled, and a client-side success is confirmed with the server
		// before it is reported.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			switch (resp.errCode) {

			case BaseResp.ErrCode.ERR_OK:
				// 5000 is the delay in milliseconds before payRun queries the server.
				payResult(5000);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				payListener.onPayCancel(PaySdkCode.CODE_PAY_CANCEL, resp.errStr);
				clean();
				break;
			case BaseResp.ErrCode.ERR_COMM:
				payListener.onPayError(PaySdkCode.CODE_PAY_ERROR, resp.errStr);
				clean();
				break;
			}
		}
	}

	private static Runnable payRun = new Runnable() {

		@Override
		public void run() {

			// Looks up the result by the server's order id from wxPayInfo, not by cpOrderId.
			HttpUtil.payResult(new NetListener() {

				@Override
				public void onSuccess(String json) {

					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					BaseInfo bi = BaseInfo.paseJson(json);
					if (bi == null) {
						payListener.onPayError(PaySdkCode.CODE_ERROR_JSONERROR, "json 解析错误...");
						clean();
						return;
					}
					int code = 0;
					try {
						code = Integer.parseInt(bi.getCode());
					} catch (Exception e) {
						payListener.onPayError(PaySdkCode.CODE_ERROR_JSONERROR, "json 解析错误...");
						clean();
						return;
					}

					switch (code) {
					case 1000:
						PayResultInfo pri = PayResultInfo.paseJson(bi.getData());
						if (pri == null) {
							payListener.onPayError(PaySdkCode.CODE_ERROR_JSONERROR, "json 解析错误...");
							clean();
							return;
						}
						// Status "0" maps to a not-paid cancel, "1" to success and "2" to failure.
						if (TextUtils.equals(pri.getStatus(), "0")) {
							payListener.onPayCancel(PaySdkCode.CODE_PAY_NOPAY_CANCEL, "用户未付款");
							clean();
						} else if (TextUtils.equals(pri.getStatus(), "1")) {
							payListener.onPaySuccess(PaySdkCode.CODE_PAY_SUCCESS, "支付成功");
							clean();
						} else if (TextUtils.equals(pri.getStatus(), "2")) {
							payListener.onPayError(PaySdkCode.CODE_PAY_ERROR, "支付失败");
							clean();
						}
						break;
					default:
						payListener.onPayError(PaySdkCode.CODE_ERROR_SERVERERROR, bi.getMsg());
						clean();
						break;
					}
				}

				@Override
				public void onError(String err) {

					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					payListener.onPayError(PaySdkCode.CODE_ERROR_NETERROR, err);
					clean();
				}
			}, wxPayInfo.getSlOrderId());
		}
	};

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one.
	 */
	private static void payResult(long timeDelay) {

		loadDialog = DialogUtil.createLoadingDialog(activity, "支付结果确认中，请稍后...");
		loadDialog.show();
		Handler handler = new Handler();
		handler.postDelayed(payRun, timeDelay);
	}

}
