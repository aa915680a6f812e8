package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay client (a billing service). pay() answers unpaid, resultStatus 6001,
 * unless a test's own call to setNextResultStatus set another status for the next payment.
 */
public class PayTask {
	private static String nextResultStatus;

	public PayTask(Activity activity) {
	}

	public static synchronized void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	private static synchronized String takeResultStatus() {
		String resultStatus = nextResultStatus == null ? "6001" : nextResultStatus;
		nextResultStatus = null;
		return resultStatus;
	}

	/**
	 * Returns at once; the real PayTask blocks on Alipay.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String resultStatus = takeResultStatus();
		String result = "9000".equals(resultStatus) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + resultStatus + "};memo={stand-in answer " + resultStatus + "};result={" + result + "}";
	}
}
