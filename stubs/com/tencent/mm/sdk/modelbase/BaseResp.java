package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat client and app (sign-in and billing): only what this project calls.
 * WeChat's answer travels back as intent extras: "type", "errCode", "errStr" and the answer's
 * own fields; toBundle writes them and fromBundle reads them.
 */
public abstract class BaseResp {

	/**
	 * Lacks the real SDK's codes -3, -5.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("type", getType());
		bundle.putInt("errCode", errCode);
		bundle.putString("errStr", errStr);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("errCode");
		errStr = bundle.getString("errStr");
	}
}
