/*
 * Holds a payment string and two order ids, built only through paseJson from a JSON object with
 * the keys payInfo, cpOrderId and slOrderId, since the constructor is private; setters allow later
 * changes.
 */
package com.oblatix.mpay.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayInfo {
	private String payInfo;
	private String cpOrderId;
	private String slOrderId;

	private AliPayInfo(String payInfo, String cpOrderId, String slOrderId) {
		this.payInfo = payInfo;
		this.cpOrderId = cpOrderId;
		this.slOrderId = slOrderId;
	}

	/**
	 * Returns null when the text is not a valid JSON object, and the exception is only printed. A
	 * missing key yields an empty string, not null, because optString falls back to "".
	 */
	public static AliPayInfo paseJson(String json) {
		AliPayInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(json);

			String payInfo = jsonObject.optString("payInfo");

			String cpOrderId = jsonObject.optString("cpOrderId");

			String slOrderId = jsonObject.optString("slOrderId");

			info = new AliPayInfo(payInfo, cpOrderId, slOrderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public String getSlOrderId() {
		return slOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public void setSlOrderId(String slOrderId) {
		this.slOrderId = slOrderId;
	}
	
	
}
