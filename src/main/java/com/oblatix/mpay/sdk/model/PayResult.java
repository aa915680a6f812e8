package com.oblatix.mpay.sdk.model;

/**
 * The Alipay client's result string: resultStatus={9000};memo={...};result={...}. A part that is
 * missing reads as an empty string.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * The text between "key={" at the start of a part and the "}" that ends that part; the value
	 * itself may hold ";" and braces.
	 */
	private static String getValue(String rawResult, String key) {
		String parts = ";" + rawResult;
		String prefix = ";" + key + "={";
		int start = parts.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = parts.indexOf("};", start);
		if (end < 0) {
			end = parts.lastIndexOf('}');
		}
		return end < start ? "" : parts.substring(start, end);
	}

	public String getResult() {
		return result;
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
