package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat client and app (sign-in and billing): only what this project calls.
 * A request travels to WeChat as intent extras: "type" and the request's own fields.
 */
public abstract class BaseReq {

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("type", getType());
	}
}
