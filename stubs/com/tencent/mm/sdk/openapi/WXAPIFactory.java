package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat client and app (sign-in and billing): only what this project calls.
 * WeChat counts as installed when the package manager has com.tencent.mm; a request goes to it
 * as an activity start in that package with the request's fields as extras.
 */
public final class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String registeredAppId) {
				// Always true, registering nothing, unlike the real SDK.
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Bundle extras = new Bundle();
				req.toBundle(extras);
				Intent intent = new Intent().setClassName(WECHAT_PACKAGE, WECHAT_PACKAGE + ".RequestActivity");
				context.startActivity(intent.putExtras(extras));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent.getExtras();
				if (extras == null || !extras.containsKey("type")) {
					return false;
				}
				// Any non-sign-in type becomes a payment answer.
				BaseResp resp = extras.getInt("type") == ConstantsAPI.COMMAND_SENDAUTH ? new SendAuth.Resp() : new PayResp();
				resp.fromBundle(extras);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
