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

	static WxPayInfo wxPayInfo;

	static PayListener payListener;

	static Dialog loadDialog;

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
			BaseInfo bi = BaseInfo.paseJson(json);
			if (bi == null) {
				payListener.onPayError(10002, "json 解析错误...");
				clean();
				return;
			}
			int code = 0;
			try {
				code = Integer.parseInt(bi.getCode());
			} catch (Exception e) {
				payListener.onPayError(10002, "json 解析错误...");
				clean();
				return;
			}

			switch (code) {
			case 1000:
				// 成功
				wxPayInfo = WxPayInfo.paseJson(bi.getData());
				if (wxPayInfo == null) {
					payListener.onPayError(10002, "json 解析错误...");
					clean();
					return;
				}
				api = WXAPIFactory.createWXAPI(activity, wxPayInfo.getAppId());
				api.registerApp(wxPayInfo.getAppId());
				WxResponseActivity.wxAppId = wxPayInfo.getAppId();
				if (!(api.isWXAppInstalled())) {
					payListener.onPayError(20002, "微信未安装，支付失败");
					clean();
					return;
				}
				final IWXAPI msgApi = api;
				PayReq req = new PayReq();
				req.appId = wxPayInfo.getAppId();
				req.partnerId = wxPayInfo.getPartnerId();
				req.prepayId = wxPayInfo.getPrepayId();
				req.nonceStr = wxPayInfo.getNonceStr();
				req.timeStamp = wxPayInfo.getTimestamp();
				req.packageValue = wxPayInfo.getPackageX();
				req.sign = wxPayInfo.getSign();
				msgApi.sendReq(req);
				break;
			default:
				payListener.onPayError(10003, bi.getMsg());
				clean();
				break;
			}
		}

		@Override
		public void onError(String err) {

			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			payListener.onPayError(10001, err);
			clean();
		}
	};

	static void onResp(BaseResp resp) {

		// 5: WeChat pay response type
		if (resp.getType() == 5) {

			switch (resp.errCode) {

			case 0:
				payResult(5000);
				break;
			case -2:
				payListener.onPayCancel(20003, resp.errStr);
				clean();
				break;
			case -1:
				payListener.onPayError(20002, resp.errStr);
				clean();
				break;
			}
		}
	}

	private static Runnable payRun = new Runnable() {

		@Override
		public void run() {

			HttpUtil.payResult(new NetListener() {

				@Override
				public void onSuccess(String json) {

					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					BaseInfo bi = BaseInfo.paseJson(json);
					if (bi == null) {
						payListener.onPayError(10002, "json 解析错误...");
						clean();
						return;
					}
					int code = 0;
					try {
						code = Integer.parseInt(bi.getCode());
					} catch (Exception e) {
						payListener.onPayError(10002, "json 解析错误...");
						clean();
						return;
					}

					switch (code) {
					case 1000:
						PayResultInfo pri = PayResultInfo.paseJson(bi.getData());
						if (pri == null) {
							payListener.onPayError(10002, "json 解析错误...");
							clean();
							return;
						}
						if (TextUtils.equals(pri.getStatus(), "0")) {
							payListener.onPayCancel(20004, "用户未付款");
							clean();
						} else if (TextUtils.equals(pri.getStatus(), "1")) {
							payListener.onPaySuccess(20001, "支付成功");
							clean();
						} else if (TextUtils.equals(pri.getStatus(), "2")) {
							payListener.onPayError(20002, "支付失败");
							clean();
						}
						break;
					default:
						payListener.onPayError(10003, bi.getMsg());
						clean();
						break;
					}
				}

				@Override
				public void onError(String err) {

					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					payListener.onPayError(10001, err);
					clean();
				}
			}, wxPayInfo.getSlOrderId());
		}
	};

	private static void payResult(long timeDelay) {

		loadDialog = DialogUtil.createLoadingDialog(activity, "支付结果确认中，请稍后...");
		loadDialog.show();
		Handler handler = new Handler();
		handler.postDelayed(payRun, timeDelay);
	}

}
