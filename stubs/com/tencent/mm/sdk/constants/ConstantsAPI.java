package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat client and app (sign-in and billing): only what this project calls.
 */
public final class ConstantsAPI {
	public static final int COMMAND_SENDAUTH = 1;
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
