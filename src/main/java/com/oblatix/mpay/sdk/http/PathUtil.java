/*
 * Endpoint URLs for HttpUtil, each built by appending a page name to one base URL; the constants
 * are package-private, so only this package reads them.
 */
package com.oblatix.mpay.sdk.http;

public class PathUtil {

	private static String baseUrl = "https://api.pay-service.example:9188/api188/";

	static final String alipay_info = baseUrl + "alipay_info.html";

	static final String wxpay_info = baseUrl + "wxpay_info.html";

	static final String pay_result = baseUrl + "pay_result.html";

	static final String sdk_init = baseUrl + "sdk_init.html";

	static final String wxlogin_info = baseUrl + "wxlogin_info.html";

	static final String wxlogin_userinfo = baseUrl + "wxlogin_userinfo.html";
}
